/*
 * Shows the legend of one chart as a flat, non-clickable list. onCreate finds the chart by the
 * GUID in the intent and loads a LegendFile from the chart directory and the author of the chart's
 * layer. populateLegend then walks the legend's section tree depth-first through addEntry, turning
 * each section into a LegendItem with a kind. LegendAdapter builds a fresh row per item from that
 * kind: a title, a row of column headings, a symbol bitmap with texts, or a symbol with one
 * description. Texts are shown in Dutch when the device language is Dutch, otherwise in English.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Languages.Language;
import com.seltefen.util.LegendFile;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Section;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class LegendActivity extends Activity {
	/**
	 * Sections flattened in on-screen order; filled by addEntry before the adapter is created, and
	 * read by position directly in getView.
	 */
	ArrayList<LegendItem> items = new ArrayList<>();
	LegendAdapter adapter = null;
	/**
	 * Must be loaded before getView runs, since symbol rows fetch their bitmaps from it by section
	 * index.
	 */
	LegendFile legendReader = null;
	
	/**
	 * Chosen per section in addEntry from its index, block count and parent; getView switches on
	 * it to pick the row layout.
	 */
	private enum ItemKind {
		MAIN, SUB, HEADER, HEADERITEM, ITEM
	}
	
	private class LegendItem {
		ItemKind kind;
		Section entry;
	}
	
	private class LegendAdapter extends ArrayAdapter<LegendItem> {
		private Language language;
		
		public LegendAdapter(Context context, int textViewResourceId, ArrayList<LegendItem> data) {
			super(context, textViewResourceId, data);
			
			// A default locale with language code nl gives Dutch; any other language gives
			// English.
			language=Language.ENGLISH;
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
				language=Language.DUTCH;
		}
		
		/**
		 * Both overrides disable every row, so the list shows no selection or click feedback.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LegendItem item = items.get(position);
			// convertView is not reused; each call builds a new row layout for the item's kind.
			RelativeLayout rl=new RelativeLayout(getContext());
			
			rl.setClickable(false);
			rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			rl.setPadding(10, 5, 10, 5);
			
			switch(item.kind) {
				case MAIN:
					TextView mainlabel=new TextView(getContext());
					mainlabel.setClickable(false);
					mainlabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					mainlabel.setText(item.entry.getAttributes().getText(language));
					mainlabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					mainlabel.setTextColor(getResources().getColor(R.color.white));
					
					//--- Add to layout ----//
					rl.addView(mainlabel);
					break;
				
				case SUB:
					TextView sublabel=new TextView(getContext());
					sublabel.setText(item.entry.getAttributes().getText(language));
					sublabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					sublabel.setTextColor(getResources().getColor(R.color.white));
					rl.addView(sublabel);
					break;
					
				// One label per block, chained left to right: label n gets id n+1 and sits
				// RIGHT_OF id n, the previous label. With three blocks the ids are 1, 2, 3, label
				// 2 sits right of 1 and label 3 right of 2. The first and middle labels are 150 px
				// wide and the last wraps its text. A single block takes the first branch and is
				// 150 px wide.
				case HEADER:
					int cnt=item.entry.getBlockCount();
					
					for(int n=0;n<cnt;n++) {
						TextView label=new TextView(getContext());
						label.setId(n+1);
						
						if(n==0) {
							//first
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							label.setLayoutParams(lp);
						}
						else if(n==cnt-1) {
							//last
							RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.RIGHT_OF, n);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							label.setLayoutParams(lp);
						}
						else {
							//others
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.RIGHT_OF, n);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							label.setLayoutParams(lp);
						}
						
						label.setText(item.entry.getBlockAttributes(n).getText(language));
						label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						label.setTextColor(getResources().getColor(R.color.white));
						rl.addView(label);
					}
					break;
					
				// Uses the parent's block count, so the row has as many columns as its parent
				// section. With a parent of 3 blocks, the image gets id 1 and labels 2 and 3 show
				// this section's blocks 0 and 1. A section without a parent gives an empty row.
				case HEADERITEM:
					if(item.entry.getParent()!=null) {
						int cnt2=item.entry.getParent().getBlockCount();
					
						for(int n=0;n<cnt2;n++) {
							// HEADERITEM is only chosen for an index above -1, so column 0 takes
							// this image branch.
							if(n==0 && item.entry.getIndex() > -1) {
								ImageView img=new ImageView(getContext());
								img.setAdjustViewBounds(true);
								img.setImageBitmap(legendReader.getBitmap(item.entry.getIndex()));
								img.setId(n+1);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
								lp.addRule(RelativeLayout.CENTER_VERTICAL);
								img.setLayoutParams(lp);
								rl.addView(img);
							}
							else if(n-1 >= 0) {
								TextView label=new TextView(getContext());
								label.setId(n+1);
						
								if(n>0) {
									if(n==cnt2-1) {
										//last
										RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
										lp.addRule(RelativeLayout.RIGHT_OF, n);
										lp.addRule(RelativeLayout.CENTER_VERTICAL);
										label.setLayoutParams(lp);
									}
									else {
										//others
										RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
										lp.addRule(RelativeLayout.RIGHT_OF, n);
										lp.addRule(RelativeLayout.CENTER_VERTICAL);
										label.setLayoutParams(lp);
									}
								}
								else {
									//first
									if(n==cnt2-1) {
										//last
										RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
										lp.addRule(RelativeLayout.CENTER_VERTICAL);
										label.setLayoutParams(lp);
									}
									else {
										//first
										RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
										lp.addRule(RelativeLayout.CENTER_VERTICAL);
										label.setLayoutParams(lp);
									}
								}
						
								// Column n shows block n-1 because column 0 holds the image.
								label.setText(item.entry.getBlockAttributes(n-1).getText(language));
								label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								label.setTextColor(getResources().getColor(R.color.white));
								rl.addView(label);
							}
						}
					}
					break;
					
				// The symbol's bitmap size is converted from dp to pixels, and the symbol is
				// centered in a 200 dp cell so descriptions line up in one column whatever the
				// symbol width. The width and height are read, so getBitmap must return a bitmap
				// here.
				case ITEM:
					ImageView img=new ImageView(getContext());
					Bitmap bmp=legendReader.getBitmap(item.entry.getIndex());
					img.setImageBitmap(bmp);
					img.setId(R.id.chartlegend1);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(bmp.getWidth()), DisplayUtils.dpToPx(bmp.getHeight()));
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					img.setLayoutParams(lp);
					
					RelativeLayout cell=new RelativeLayout(getContext());
					
					cell.addView(img);
					cell.setId(R.id.chartlegendFrameLayout);
					cell.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(200), RelativeLayout.LayoutParams.WRAP_CONTENT));
					
					rl.addView(cell);
					
					TextView label2=new TextView(getContext());
					label2.setId(R.id.chartlegend2);
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.RIGHT_OF, cell.getId());
					lp2.addRule(RelativeLayout.CENTER_VERTICAL);
					label2.setLayoutParams(lp2);
					
					// An ITEM row shows only the first block as its description.
					label2.setText(item.entry.getBlockAttributes(0).getText(language));
					label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					label2.setTextColor(getResources().getColor(R.color.white));
					rl.addView(label2);
					break;
			}
			
			return rl;
		}
	}
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_legend);
		
		// The extra must hold a UUID string; UUID.fromString throws IllegalArgumentException for a
		// malformed one.
		String chartIdentifier = getIntent().getStringExtra("ChartGUID");
		ChartNode chart=ChartManager.getInstance().findChartByGuid(UUID.fromString(chartIdentifier));
		ChartStorage storage = ChartStorage.getInstance();
		MediaFile file=new MediaFile(storage.getChartDir(), chart.getOwner().getLayer().getInfo().getAuthor());
		legendReader=new LegendFile();
		
		// A failed load is only logged, and populateLegend runs anyway.
		try {
			legendReader.load(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		populateLegend();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.legend, menu);
		return true;
	}

	private void populateLegend() {
		// The root section gets no row; each top-level child is added with a null parent, which is
		// the only way a section can become MAIN.
		Section i=legendReader.getIndex();
		
		//loop through main sections
		for(int n=0;n<i.getChildren().size();n++) {
			Section s=i.getChildren().get(n);
			
			addEntry(null, s);
		}
		
		// The adapter is created only after items is complete; its layout resource is unused for
		// rows because getView builds its own views.
		adapter = new LegendAdapter(this, R.layout.legend_item, items);
		ListView lv = (ListView) findViewById(R.id.listViewLegend);
		lv.setAdapter(adapter);
		// A cache color hint of 0 makes the list draw without a solid background while scrolling.
		lv.setCacheColorHint(0);
		lv.setClickable(false);
	}

	
	private void addEntry(Section parent, Section current) {
		// Tests run in order and the first match wins. Index -1, no blocks and a null parent gives
		// MAIN; the same with a parent gives SUB; index -1 with 2 blocks gives HEADER; index 4
		// with 3 blocks gives HEADERITEM; index 4 with 1 or 0 blocks gives ITEM.
		ItemKind k = parent == null && current.getIndex() == -1 && current.getBlockCount() == 0 ? ItemKind.MAIN : current.getIndex() == -1 && current.getBlockCount() == 0 ? ItemKind.SUB : current.getIndex() == -1 && current.getBlockCount() > 0 ? ItemKind.HEADER : current.getIndex() > -1 && current.getBlockCount() > 1 ? ItemKind.HEADERITEM : ItemKind.ITEM;
		LegendItem item = new LegendItem();
		item.kind = k;
		item.entry = current;
		items.add(item);
		
		// Each child is added right after its parent, recursively, so the list is a depth-first
		// preorder of the tree and every child below the top level gets a non-null parent.
		for(int n=0;n<current.getChildren().size();n++) {
			Section c=current.getChildren().get(n);
			
			addEntry(current, c);
		}
	}
	
}
