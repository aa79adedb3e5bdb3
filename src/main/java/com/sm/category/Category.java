/*
 * Category data holder with an id, a name, a pin group id and child categories. The two-argument
 * constructor leaves PinGroupId at 0 and SubCategories null.
 */
package com.sm.category;

import java.util.List;

public class Category {
	public int Id;
	public String Name;
	public int PinGroupId;
	public List<Category> SubCategories;
		
	public Category(int pId, String pName){
		Id = pId;
		Name = pName;
	}
	
	public Category(int pId, String pName, int pPinGroupId)
	{
		Id = pId;
		Name = pName;
		PinGroupId = pPinGroupId;
	}
}
