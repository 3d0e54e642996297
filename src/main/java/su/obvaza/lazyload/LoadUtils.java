/*
 * Contract for copying a donor's child collections onto a recipient.
 */
package su.obvaza.lazyload;

public interface LoadUtils {
	void deepCopyCollection(Object donor, Object recipient, boolean newSubElements);
}
