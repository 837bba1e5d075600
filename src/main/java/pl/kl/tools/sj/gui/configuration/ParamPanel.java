/*
 * Builds one row of the configuration form: a radio button followed by a text field for its
 * threshold. The field is enabled only while the button is selected. The panel is itself the
 * ParamItem and parses the field's text again on each getValue call.
 */
package pl.kl.tools.sj.gui.configuration;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import pl.kl.tools.sj.util.JoinType;
import pl.kl.tools.sj.util.SubtitleUtils;

public class ParamPanel extends JPanel implements ParamItem<Long> {

    private JTextField valueField = new JTextField(5);

    private JRadioButton radioButton;

    private JoinType joinType;

    public ParamPanel(String caption, String defaultValue, JoinType joinType, boolean initialSelection) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.valueField.setPreferredSize(new Dimension(100, 24));
        // The field starts in the same state as the button, because the change listener only
        // reacts to later changes.
        this.valueField.setEnabled(initialSelection);
        this.valueField.setText(defaultValue);
        this.radioButton = new JRadioButton(caption);
        this.radioButton.setSelected(initialSelection);
        this.radioButton.addChangeListener(this.createChangeListener());
        add(this.radioButton);
        add(this.valueField);
        add(Box.createHorizontalStrut(20));
        this.joinType = joinType;
    }

    private ChangeListener createChangeListener() {
        return e -> this.valueField.setEnabled(this.radioButton.isSelected());
    }

    /**
     * Panels added to one ButtonGroup become mutually exclusive, so at most one threshold is
     * active.
     */
    public void registerToGroup(ButtonGroup group) {
        group.add(this.radioButton);
    }

    @Override
    public JoinType getJoinType() {
        return this.joinType;
    }

    public boolean isSelected() {
        return this.radioButton.isSelected();
    }

    @Override
    public Long getValue() {
        // convertNumber throws NumberFormatException for text that is not a number or is negative,
        // and that exception reaches the caller.
        long value = SubtitleUtils.convertNumber(this.valueField.getText());
        // A value of zero becomes null, so zero and positive values never both come back as
        // numbers.
        return value > 0 ? value: null;
    }
}
