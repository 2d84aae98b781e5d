/*
 * Builds the DeviantArt RSS query URL from a category tree and a sort choice. The constructor
 * reads a raw resource whose lines encode depth by their underscore count, builds CategoryNode
 * objects under the static root, then points the static selection at that root. getSearchFeed and
 * getRSSFeed join BACKEND_ROOT, the sort token picked by sortType, the path to the selected node
 * and END. Because root, selected and sortType are static, all callers share one selection, and
 * building a new instance replaces the tree and resets the selection to its root.
 */
package com.dalvetec.infinitestudio.image.search.deviantart;

import android.content.res.Resources;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.image.search.deviantart.DeviantArt.CategoryTree.CategoryNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class DeviantArt {
	


	public static final String BACKEND_ROOT = "http://backend.deviantart.com/rss.xml?q=";
	
	/**
	 * Index into getSort: 0 to 5 pick popular over all time or the last 8, 24, 72, 168 or 720
	 * hours, and 6 to 11 pick the same windows by newest; any other value adds no sort token.
	 */
	public static int sortType;

	public static final String ALL = "meta%3Aall";
	

	
	//Top All
	public static final String SORT_ALL_POPULAR = "boost%3Apopular";
	public static final String SORT_8_POPULAR = SORT_ALL_POPULAR + "+max_age%3A8h";
	public static final String SORT_DAY_POPULAR = SORT_ALL_POPULAR + "+max_age%3A24h";;
	public static final String SORT_3DAYS_POPULAR = SORT_ALL_POPULAR + "+max_age%3A72h";
	public static final String SORT_WEEK_POPULAR = SORT_ALL_POPULAR + "+max_age%3A168h";
	public static final String SORT_MONTH_POPULAR = SORT_ALL_POPULAR + "+max_age%3A720h";
	
	//Recent All
	public static final String SORT_ALL_NEWEST = "sort%3Atime";
	public static final String SORT_8_NEWEST = SORT_ALL_NEWEST + "+max_age%3A8h";
	public static final String SORT_DAY_NEWEST = SORT_ALL_NEWEST + "+max_age%3A24h";
	public static final String SORT_3DAYS_NEWEST = SORT_ALL_NEWEST + "+max_age%3A72h";
	public static final String SORT_WEEK_NEWEST = SORT_ALL_NEWEST + "+max_age%3A168h";
	public static final String SORT_MONTH_NEWEST = SORT_ALL_NEWEST + "+max_age%3A720h";
	
	
	public static final String END = "&type=deviation";
	public static final String OFFSET = "&offset=";
	public static final String FIRST_SUB = "%3A";
	public static final String SECOND_SUB = "%2F";
	
	public static CategoryNode root;
	public static CategoryNode selected;
	
	public DeviantArt(Resources res) {
		construct(res);
	}
	
	private void construct(Resources res) {
		InputStream inFile = res.openRawResource(R.raw.deviant_map);
		BufferedReader br = new BufferedReader(new InputStreamReader(inFile));

		try {
			List<CategoryNode> categoryParents = new LinkedList<CategoryNode>();
			CategoryNode parent = null;
			CategoryNode lastNode = null;
			String input = "";
			// Depth of the previous line; the last entry of categoryParents is always the current
			// parent, and together they choose the sibling, child or ancestor branch below.
			int pastLevel = 0;

			while ((input = br.readLine()) != null) {
				// Depth is the number of underscore-separated pieces, and the last piece holds
				// description:name, so "a_b_x:y" is level 3 with description x and name y; a piece
				// without a colon throws ArrayIndexOutOfBoundsException, which is not caught here.
				String[] brackets = input.split("_");
				int level = brackets.length;
				String[] colin = brackets[brackets.length - 1].split(":");

				if (categoryParents.isEmpty()) {
					parent = new CategoryNode(null, colin[1].trim(),
							colin[0].trim());
					root = parent;
					categoryParents.add(parent);
					lastNode = parent;

				} else if (level == pastLevel) { // sibling
					CategoryNode curCat = new CategoryNode(parent, colin[1]
							.trim(), colin[0].trim());
					parent.add(curCat);
					lastNode = curCat;

				} else if (level > pastLevel) {// child
					categoryParents.add(lastNode);
					CategoryNode child = new CategoryNode(lastNode, colin[1]
							.trim(), colin[0].trim());
					lastNode.add(child);
					parent = lastNode;
					lastNode = child;

				} else if (level < pastLevel) {// back up to an ancestor, then add a child
					// Popping diff+1 entries and pushing the last one back leaves that ancestor as
					// parent: after levels 1, 2, 3 the stack is root, root, X, and a level 2 line
					// pops X and root, so the new node becomes a child of root.
					int diff = pastLevel - level;
					for (int i = 0; i < diff + 1; i++) {
						parent = categoryParents.remove(categoryParents.size() - 1);
					}

					CategoryNode child = new CategoryNode(parent, colin[1].trim(), colin[0].trim());
					parent.add(child);
					lastNode = child;
					categoryParents.add(parent);
				}
				pastLevel = level;
			}
			inFile.close();
			br.close();

		} catch (IOException e) {
			// On a read error the tree built so far is kept, and selected still moves to root
			// below.
			e.printStackTrace();
		}
		
		selected = root;
	}
	
	public static String getSearchFeed(String search) {
		if(search == null || search.compareTo("") == 0) { return getRSSFeed(); }
		// Only spaces become +, and other characters go in unencoded; "red dragon" with sortType 0
		// and root selected gives BACKEND_ROOT + boost%3Apopular+red+dragon&type=deviation.
		return BACKEND_ROOT + getSort() + getCategoryString() + "+" + search.replace(" ", "+") + END;
	}
	
	public static String getRSSFeed() {
		return BACKEND_ROOT + getSort() + getCategoryString() + END;
	}
	
	private static String getCategoryString() {
		
		//If no categories selected, leave out the category string
		if(selected == root){
			return ""; 
		}
		else {
			//Get the tree
			List<CategoryNode> children = new LinkedList<CategoryNode>();
			
			// Walks up to, but not including, the parentless root, inserting at the front so the
			// list runs from the top down.
			CategoryNode cur = selected;
			while(cur.hasParent()){
				children.add(0, cur);
				cur = cur.parent;
			}
			
			
			//Put together tree with string modifiers
			
				StringBuilder sb = new StringBuilder();
				// The first name gets %3A (an encoded colon) and later ones get %2F (an encoded
				// slash), so a path a then b yields +in%3Aa%2Fb.
				for(int i = 0; i < children.size(); i++){
				if(i == 0){
					sb.append(FIRST_SUB);
				}
				else {
					sb.append(SECOND_SUB);
				}
				sb.append(children.get(i).name);
			}
				
				return "+in" + sb.toString();
		}
	}
	
	public String getCategory(){
		return selected.name;
	}
	
	//Gets the sort token
	public static String getSort(){
		switch(sortType){
		default : return "";
		case 0 : return SORT_ALL_POPULAR;
		case 1 : return SORT_8_POPULAR;
		case 2 : return SORT_DAY_POPULAR;
		case 3 : return SORT_3DAYS_POPULAR;
		case 4 : return SORT_WEEK_POPULAR;
		case 5 : return SORT_MONTH_POPULAR;
		case 6 : return SORT_ALL_NEWEST;
		case 7 : return SORT_8_NEWEST;
		case 8 : return SORT_DAY_NEWEST;
		case 9 : return SORT_3DAYS_NEWEST;
		case 10 : return SORT_WEEK_NEWEST;
		case 11 : return SORT_MONTH_NEWEST;
		}
	}
	
	public static class CategoryTree {

		CategoryNode root = null;

		public static class CategoryNode {


			public String name = "";
			public String description = "";
			public List<CategoryNode> children = new LinkedList<CategoryNode>();
			public CategoryNode parent = null;

			public CategoryNode() {

			}

			public CategoryNode(CategoryNode parent, String name, String description) {
				this.parent = parent;
				this.name = name;
				this.description = description;
			}
			
			/**
			 * Overwrites any parent given to the constructor with this node.
			 */
			public void add(CategoryNode node){
				node.parent = this;
				this.children.add(node);
			}
			
			@Override
			public String toString(){
				return "name = " + name + " | description = " + description;
			}
			
			public boolean hasChildren(){
				return ! children.isEmpty();
			}
			
			public List<CategoryNode> getChildren(){
				return children;
			}
			
			public boolean hasParent(){
				return parent != null;
			}
		}

	}

}
