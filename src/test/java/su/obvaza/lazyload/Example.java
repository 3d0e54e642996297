/*
 * Models a Parent that owns Child objects through a list and a set, both marked OneToMany, with
 * each Child holding an Id and a back reference to its parent. main wires a PreloadService into
 * LazyLoadUtils, passes a fresh donor and an empty recipient to deepCopyCollection, and prints the
 * recipient's collections. The tests reuse donor() so they start from the same three children.
 */
package su.obvaza.lazyload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Id;
import javax.persistence.OneToMany;

import su.obvaza.rll.core.PreloadService;

/**
 * Copies a donor's children onto a new recipient and prints them; with the argument "new" the
 * children are copied as new sub-elements.
 */
public class Example {

	public static class Parent {
		private final String name;
		@OneToMany
		private List<Child> children;
		@OneToMany
		private Set<Child> others;

		public Parent(String name){ this.name = name; }
		public List<Child> getChildren(){ return children; }
		public void setChildren(List<Child> children){ this.children = children; }
		public Set<Child> getOthers(){ return others; }
		public void setOthers(Set<Child> others){ this.others = others; }
		@Override
		public String toString(){ return name; }
	}

	public static class Child {
		@Id
		private Long id;
		private Parent parent;

		public Child(Long id, Parent parent){ this.id = id; this.parent = parent; }
		public Long getId(){ return id; }
		public Parent getParent(){ return parent; }
		public void setParent(Parent parent){ this.parent = parent; }
		@Override
		public String toString(){ return "id=" + id + " parent=" + parent; }
	}

	/**
	 * A donor holding children 1 and 2 in its list and child 3 in its set.
	 */
	static Parent donor(){
		Parent donor = new Parent("donor");
		// Each child points back at the donor, so the printed parent name shows which Parent each
		// child ends up attached to.
		donor.setChildren(new ArrayList<Child>(Arrays.asList(new Child(1L, donor), new Child(2L, donor))));
		donor.setOthers(new HashSet<Child>(Arrays.asList(new Child(3L, donor))));
		return donor;
	}

	public static void main(String[] args){
		LazyLoadUtils utils = new LazyLoadUtils();
		utils.setPreloadService(new PreloadService());
		LoadUtils loadUtils = utils;
		Parent recipient = new Parent("recipient");
		// The length check comes first so that running with no arguments passes false instead of
		// reading past the end of the array.
		loadUtils.deepCopyCollection(donor(), recipient, args.length > 0 && "new".equals(args[0]));
		System.out.println("children " + recipient.getChildren() + ", others " + recipient.getOthers());
	}
}
