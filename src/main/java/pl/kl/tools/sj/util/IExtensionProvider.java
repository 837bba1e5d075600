/*
 * Supplies a file extension string for its implementer.
 */
package pl.kl.tools.sj.util;

public interface IExtensionProvider {

    String getExtension();
}
