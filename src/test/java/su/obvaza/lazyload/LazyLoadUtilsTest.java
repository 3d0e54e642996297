/*
 * Runs deepCopyCollection from a fresh Example donor into an empty recipient and checks what the
 * recipient's collections hold, with one shared helper that pins the ids and parents.
 */
package su.obvaza.lazyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import su.obvaza.lazyload.Example.Child;
import su.obvaza.lazyload.Example.Parent;
import su.obvaza.rll.core.PreloadService;

public class LazyLoadUtilsTest {

	/**
	 * JUnit builds a new instance for every test method, so these fields are fresh each time and
	 * the change to donor's children in the third test does not reach the others.
	 */
	private final Parent donor = Example.donor();
	private final Parent recipient = new Parent("recipient");

	private LoadUtils utils(){
		LazyLoadUtils utils = new LazyLoadUtils();
		utils.setPreloadService(new PreloadService());
		return utils;
	}

	@Test
	public void copiesCollectionsKeepingIds(){
		utils().deepCopyCollection(donor, recipient, false);
		assertCopied(Arrays.asList(1L, 2L, 3L));
	}

	@Test
	public void copiesAsNewSubElementsWithIdsCleared(){
		utils().deepCopyCollection(donor, recipient, true);
		assertCopied(Arrays.asList((Long)null, null, null));
	}

	@Test
	public void logsFailuresAndSetsEmptyCollectionsAsTheyAre(){
		// Without a PreloadService the copy leaves both recipient collections null.
		new LazyLoadUtils().deepCopyCollection(donor, recipient, false);
		assertNull(recipient.getChildren());
		assertNull(recipient.getOthers());

		OthersOnly othersOnly = new OthersOnly();
		utils().deepCopyCollection(othersOnly, recipient, false);
		assertNull(recipient.getChildren());
		assertSame(othersOnly.getOthers(), recipient.getOthers());

		donor.setChildren(new ArrayList<Child>());
		utils().deepCopyCollection(donor, recipient, false);
		assertSame(donor.getChildren(), recipient.getChildren());
	}

	/**
	 * A donor with the set of others but no list of children.
	 */
	public static class OthersOnly {
		private final Set<Child> others = Example.donor().getOthers();
		public Set<Child> getOthers(){ return others; }
	}

	private void assertCopied(List<Long> ids){
		// Child keeps Object equality, so these checks pass only when the recipient holds the very
		// Child instances of the donor, in list order for the children.
		assertEquals(donor.getChildren(), recipient.getChildren());
		assertEquals(donor.getOthers(), recipient.getOthers());
		List<Long> found = new ArrayList<Long>();
		// Children are read list first, then the one-element set, so the expected ids come out as
		// 1, 2, 3, or as three nulls when the ids are cleared.
		List<Child> children = new ArrayList<Child>(recipient.getChildren());
		children.addAll(recipient.getOthers());
		for(Child child : children){
			assertSame(recipient, child.getParent());
			found.add(child.getId());
		}
		assertEquals(ids, found);
	}
}
