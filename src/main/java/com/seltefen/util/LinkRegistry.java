/*
 * Collects typed, named links in insertion order and gives each one its list position as an id.
 */
package com.seltefen.util;

import java.util.ArrayList;

public class LinkRegistry {
	
	public enum LinkType {
		FILE,
		URL,
		IMAGE
	};
	
	private class Link {
		public LinkType kind;
		public String name;
		public String value;
	}
	
	private ArrayList<Link> links;
	
	public LinkRegistry() {
		links = new ArrayList<Link>();
		links.clear();
	}
	
	public int addLink(LinkType kind, String name, String value) {
		Link l = new Link();
		l.kind = kind;
		l.name = name;
		l.value = value;
		links.add(l);
		// Returns the index just filled, so ids count up from 0: the first link gets 0 and the
		// third gets 2.
		return links.size()-1;
	}

}
