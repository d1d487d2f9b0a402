/*
 * Holds one node of a tree of sections read from a binary stream: text, justification, an index,
 * per-language attributes, blocks with their own per-language attributes, and child sections. load
 * reads fields in a fixed order from the stream's channel and recurses into each child, so the
 * tree is read depth-first right after each section's blocks. Every node gets the same document
 * reference, passed down by addChild.
 */
package com.seltefen.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Section {
	
	public enum Justify {
		taLeftJustify,
		taRightJustify,
		taCenter
	};

	/**
	 * Per-language text attached to a section and read from the same stream as that section.
	 */
	private class Block {
		
		private LegendFile document;
		private LocalizedText attributes;
		
		public Block(LegendFile document) {
			attributes = new LocalizedText();
			this.document = document;
		}
		
		public LocalizedText getAttributes() {
			return attributes;
		}
		
		/**
		 * Reads a count and then that many pairs of a language name and a text; a pair whose name
		 * maps to NONE is still read but dropped, which keeps the stream position in step.
		 */
		public void load(FileInputStream istream) throws IOException {
			FileChannel fc = istream.getChannel();
			int maxLanguages = ChannelReader.readInt(fc);
			for(int i = 0; i < maxLanguages; i++) {
				String sLanguage = ChannelReader.readString(fc);
				String sText = ChannelReader.readString(fc);
				Languages.Language l = Languages.fromName(sLanguage);
				if (!l.equals(Languages.Language.NONE)) {
					attributes.setText(l, sText);
				}
			}
		}
		
	};
	
	private LegendFile document;
	private Section parent;
	private LocalizedText attributes;
	private ArrayList<Section> children;
	private ArrayList<Block> blocks;
	private String text;
	private Justify justification;
	/**
	 * Stays -1 until load reads a stored index.
	 */
	private int index;
	
	public Section (LegendFile document, Section parent) {
		attributes = new LocalizedText();
		children = new ArrayList<Section>();
		blocks = new ArrayList<Block>();
		// Defaults stay in place for a section built by hand, or when the stored justification
		// code is not 0, 1 or 2.
		justification = Justify.taCenter;
		index = -1;
		
		this.document = document;
		this.parent = parent;
	}
	
	/**
	 * Creates a child that shares this section's document and has this section as parent, then
	 * appends it.
	 */
	public Section addChild() {
		Section result = new Section(document,this);
		children.add(result);
		return result;
	}
	
	public Block addBlock() {
		Block b = new Block(document);
		blocks.add(b);
		return b;
	}
	
	public void clearChildren() {
		children.clear();
	}
	
	public LocalizedText getAttributes() {
		return attributes;
	}
	
	public int getIndex() {
		return index;
	}
	
	public ArrayList<Section> getChildren() {
		return children;
	}
	
	public Section getParent() {
		return parent;
	}
	
	public LocalizedText getBlockAttributes(int index) {
		Block b = blocks.get(index);
		return b.getAttributes();
	}
	
	public int getBlockCount() {
		return blocks.size();
	}
	
	/**
	 * The read order is fixed: text, justification code, index, language pairs, blocks, then
	 * children. Each read advances the shared channel, so any change must match the file layout.
	 * Blocks and children are appended, not replaced, so loading twice duplicates them.
	 */
	public void load(FileInputStream istream) throws IOException {
		FileChannel fc = istream.getChannel();
		
		text = ChannelReader.readString(fc);
		
		int intValue = ChannelReader.readInt(fc);
		// Codes 0, 1 and 2 map to left, right and center; any other value keeps the current
		// justification, which is taCenter for a fresh section.
		switch(intValue) {
			case 0:
				justification = Justify.taLeftJustify;
				break;
			case 1:
				justification = Justify.taRightJustify;
				break;
			case 2:
				justification = Justify.taCenter;
	
		}
		index = ChannelReader.readInt(fc);
		int maxLanguages = ChannelReader.readInt(fc);
		for(int j = 0; j < maxLanguages; j++) {
			String sLanguage = ChannelReader.readString(fc);
			String sText = ChannelReader.readString(fc);
			Languages.Language l = Languages.fromName(sLanguage);
			if (!l.equals(Languages.Language.NONE)) {
				attributes.setText(l, sText);
			}
		}
		int blockCount = ChannelReader.readInt(fc);
		for(int j = 0; j < blockCount; j++) {
			Block b = addBlock();
			// Passes the stream; Block gets the same channel from it, so reading resumes where
			// this section stopped.
			b.load(istream);
		}
		int childCount = ChannelReader.readInt(fc);
		for(int j = 0; j < childCount; j++) {
			Section cs = addChild();
			// Recursive load; a child's whole subtree is read before the next sibling.
			cs.load(istream);
		}
		
	}

}
