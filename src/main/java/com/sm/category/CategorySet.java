/*
 * Named group of categories; the constructor leaves Categories null until assigned.
 */
package com.sm.category;

import java.util.List;

public class CategorySet {

	public int Id;
	public String Name;
	public List<Category> Categories;
	
	public CategorySet(int pId, String pName)
	{
		Id = pId;
		Name = pName;
	}
}
