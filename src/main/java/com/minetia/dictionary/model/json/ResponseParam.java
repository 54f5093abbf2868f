/*
 * Bundles a long timestamp, an int timing value, a boolean result and one ArrayList per record
 * type, each list field named after a table such as tb_card_group or tb_radicals. All state is
 * private and reached only through getters and setters, which store and return the same list
 * reference without copying, so changing a returned list changes this object. Every list stays
 * null until assigned, and the result flag stays false.
 */
package com.minetia.dictionary.model.json;

import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.FolderforcardMapping;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.Homework;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MeasureWord;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.QuickList;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.ShopProductCategory;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.model.table.SubCategoryWordMapping;
import com.minetia.dictionary.model.table.TopCategory;

import java.util.ArrayList;

public class ResponseParam {
	/**
	 * Only stored and returned; the class attaches no unit, range or check to this value.
	 */
	private long lastGetDataTime;
	private int serverTasksTime;
	/**
	 * Primitive, so it defaults to false rather than null when never set.
	 */
	private boolean result;
	/**
	 * Each list below is null until set and holds whatever instance its setter received, so two
	 * holders can share one list.
	 */
	private ArrayList<CardGroup> tb_card_group;
	private ArrayList<CardgroupSubCategory> tb_card_group_subcategory;
	private ArrayList<SubCategoryWordMapping> tb_subcategory_word_mapping;
	private ArrayList<Blog> tb_blog;
	private ArrayList<FolderforcardMapping> tb_folderforcard_mapping;
	private ArrayList<Folderforcard> tb_folderforcard;
	private ArrayList<Story> tb_story;
	private ArrayList<History> tb_history;
	private ArrayList<Sentence> tb_sentence;
	private ArrayList<Homework> tb_homework;
	private ArrayList<SingleCharacters> tb_single_characters;
	private ArrayList<DoubleCharacters> tb_double_characters;
	private ArrayList<MeasureWord> tb_measure_words;
	private ArrayList<MdbgCharacters> tb_mdbg;
	/**
	 * Holds TopCategory records under the tb_card_top_category name, so the field name and element
	 * type differ.
	 */
	private ArrayList<TopCategory> tb_card_top_category;
	private ArrayList<QuickList> tb_quicklist;
	private ArrayList<Product> tb_product;
	private ArrayList<Radicals> tb_radicals;
	private ArrayList<ShopProductCategory> tb_shop_product_category;
	/**
	 * Returns the stored reference, or null if setTb_shop_product_category was never called.
	 */
	public ArrayList<ShopProductCategory> getTb_shop_product_category() {
		return tb_shop_product_category;
	}

	/**
	 * Replaces rather than merges: any list set before is dropped from this object.
	 */
	public void setTb_shop_product_category(ArrayList<ShopProductCategory> tb_shop_product_category) {
		this.tb_shop_product_category = tb_shop_product_category;
	}

	public ArrayList<MeasureWord> getTb_measure_words() {
		return tb_measure_words;
	}

	public void setTb_measure_words(ArrayList<MeasureWord> tb_measure_words) {
		this.tb_measure_words = tb_measure_words;
	}

	/**
	 * Reads the primitive long, which is 0 until setLastGetDataTime is called.
	 */
	public long getLastGetDataTime() {
		return lastGetDataTime;
	}

	public void setLastGetDataTime(long lastGetDataTime) {
		this.lastGetDataTime = lastGetDataTime;
	}

	/**
	 * 0 until setServerTasksTime is called, since the field is a primitive int.
	 */
	public int getServerTasksTime() {
		return serverTasksTime;
	}

	public void setServerTasksTime(int serverTasksTime) {
		this.serverTasksTime = serverTasksTime;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
	
	/**
	 * Getters from here on follow the same rule: the live list is returned, or null.
	 */
	public ArrayList<Sentence> getTb_sentence() {
		return tb_sentence;
	}

	public void setTb_sentence(ArrayList<Sentence> tb_sentence) {
		this.tb_sentence = tb_sentence;
	}
	
	public ArrayList<SingleCharacters> getTb_single_characters() {
		return tb_single_characters;
	}

	public void setTb_single_characters(ArrayList<SingleCharacters> tb_single_characters) {
		this.tb_single_characters = tb_single_characters;
	}

	public ArrayList<DoubleCharacters> getTb_double_characters() {
		return tb_double_characters;
	}

	public void setTb_double_characters(ArrayList<DoubleCharacters> tb_double_characters) {
		this.tb_double_characters = tb_double_characters;
	}
	
	/**
	 * tb_mdbg holds MdbgCharacters records; the setter keeps the exact list passed.
	 */
	public ArrayList<MdbgCharacters> getTb_mdbg() {
		return tb_mdbg;
	}

	public void setTb_mdbg(ArrayList<MdbgCharacters> tb_mdbg) {
		this.tb_mdbg = tb_mdbg;
	}

	public ArrayList<TopCategory> getTb_card_top_category() {
		return tb_card_top_category;
	}

	public void setTb_card_top_category(ArrayList<TopCategory> tb_card_top_category) {
		this.tb_card_top_category = tb_card_top_category;
	}

	public ArrayList<CardGroup> getTb_card_group() {
		return tb_card_group;
	}

	public void setTb_card_group(ArrayList<CardGroup> tb_card_group) {
		this.tb_card_group = tb_card_group;
	}
	
	/**
	 * tb_card_group_subcategory is a separate flat list; CardGroup objects placed in tb_card_group
	 * are not linked to it by this class.
	 */
	public ArrayList<CardgroupSubCategory> getTb_card_group_subcategory() {
		return tb_card_group_subcategory;
	}

	public void setTb_card_group_subcategory(ArrayList<CardgroupSubCategory> tb_card_group_subcategory) {
		this.tb_card_group_subcategory = tb_card_group_subcategory;
	}
	
	public ArrayList<SubCategoryWordMapping> getTb_subcategory_word_mapping() {
		return tb_subcategory_word_mapping;
	}

	public void setTb_subcategory_word_mapping(ArrayList<SubCategoryWordMapping> tb_subcategory_word_mapping) {
		this.tb_subcategory_word_mapping = tb_subcategory_word_mapping;
	}
	
	public ArrayList<Story> getTb_story() {
		return tb_story;
	}

	public void setTb_story(ArrayList<Story> tb_story) {
		this.tb_story = tb_story;
	}
	
	public ArrayList<History> getTb_history() {
		return tb_history;
	}

	public void setTb_history(ArrayList<History> tb_history) {
		this.tb_history = tb_history;
	}
	
	/**
	 * No setter for tb_homework is declared in this class, so within it the field keeps its
	 * default null.
	 */
	public ArrayList<Homework> getTb_homework() {
		return tb_homework;
	}

	public ArrayList<QuickList> getTb_quicklist() {
		return tb_quicklist;
	}

	public void setTb_quicklist(ArrayList<QuickList> tb_quicklist) {
		this.tb_quicklist = tb_quicklist;
	}

	public ArrayList<Product> getTb_product() {
		return tb_product;
	}

	public void setTb_product(ArrayList<Product> tb_product) {
		this.tb_product = tb_product;
	}

	public ArrayList<Radicals> getTb_radicals() {
		return tb_radicals;
	}

	public void setTb_radicals(ArrayList<Radicals> tb_radicals) {
		this.tb_radicals = tb_radicals;
	}
	
	/**
	 * Same pass-through as the other getters; no empty list is created on demand.
	 */
	public ArrayList<Blog> getTb_blog() {
		return tb_blog;
	}

	public void setTb_blog(ArrayList<Blog> tb_blog) {
		this.tb_blog = tb_blog;
	}
	
	public ArrayList<Folderforcard> getTb_folderforcard() {
		return tb_folderforcard;
	}

	public void setTb_folderforcard(ArrayList<Folderforcard> tb_folderforcard) {
		this.tb_folderforcard = tb_folderforcard;
	}

	/**
	 * Mapping rows sit in their own list, separate from tb_folderforcard; nothing here joins the
	 * two.
	 */
	public ArrayList<FolderforcardMapping> getTb_folderforcard_mapping() {
		return tb_folderforcard_mapping;
	}

	public void setTb_folderforcard_mapping(ArrayList<FolderforcardMapping> tb_folderforcard_mapping) {
		this.tb_folderforcard_mapping = tb_folderforcard_mapping;
	}

}
