/*
 * Assigns grid positions inside a box and keeps a table from depth index to photo object so that
 * depths can be reordered later. getNextPosition(obj) removes a random cell from the list of
 * 1-based (x, y) pairs built at construction, so each cell is handed out once. It gives objects
 * depths 1, 2, 3 and so on in call order. resetAllPos moves one object to depth 1 and pushes the
 * objects in front of it back one step. getBoundingBoxObj collects the table objects that lie
 * inside a box.
 */
package com.sylerex.application3d.util;

import android.util.Log;
import android.util.Pair;

import com.sylerex.minibgl.util.BGLBox;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.opengles.BglVector;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class PositionRandomizer2 {
	
	private BGLBox mBox;
	private final int mWidthSteps;
	private final int mHeightSteps;
	private Random mRandomX;
	private Random mRandomY;
	private Random mRandomZ;
	
	private BGLFloatVector mStepX;
	private BGLFloatVector mStepY;
	private BGLFloatVector mStepZ;
	
	private final int mTotalCounts;
	private boolean[] mFlags;
	
	private int mZCounts = 1;
	private ArrayList<Pair<Integer, Integer>> mXYPos = new ArrayList<Pair<Integer, Integer>>();
	private Hashtable<Integer, BGLPhotoObject> mObjTable = new Hashtable<Integer, BGLPhotoObject>();

	private int testcount = 0;
	
	public PositionRandomizer2(BGLBox box, int widthHoles, int heightHoles, float max_z_depth) {
		mBox = box;
		mWidthSteps = widthHoles;
		mHeightSteps = heightHoles;
		
		mRandomX = new Random();
		mRandomY = new Random((long)(System.currentTimeMillis() * 0.713));
		mRandomZ = new Random((long)(System.currentTimeMillis() * 1.471));
		
		BGLFloatVector v = mBox.getMax().getSubstract(mBox.getMin());
		
		mStepX = new BGLFloatVector(v.getX()/mWidthSteps, 0.0f, 0.0f);
		mStepY = new BGLFloatVector(0.0f, v.getY()/mHeightSteps, 0.0f);
		mStepZ = new BGLFloatVector(0.0f, 0.0f, max_z_depth);
		
		mTotalCounts = mWidthSteps * mHeightSteps;
		toXYPosList(widthHoles, heightHoles);
		
		mFlags = new boolean[mTotalCounts];
		for(int i = 0; i < mFlags.length; i++)
		{
			mFlags[i] = false;
		}
	}
	
	/**
	 * Cells are 1-based, so the last one lands on the box max: on a 100-wide box with 4 width
	 * holes, x steps of 25 give min+25 to min+100.
	 */
	private void toXYPosList(int WidthHoles, int HeightHoles) {
		for(int i = 1; i <= WidthHoles; i++){
			for(int j = 1; j <= HeightHoles; j++){
				mXYPos.add(Pair.create(i, j));
			}
		}
	}
	
	public BGLFloatVector getNextPosition()
	{
		// Uses only mFlags and leaves mXYPos, mZCounts and mObjTable alone. It loops until it
		// draws a free depth, so once all mTotalCounts depths are flagged it does not return.
		testcount = 0;
		int x,y,z;
		x = mRandomX.nextInt(mWidthSteps);
		y = mRandomY.nextInt(mHeightSteps);
		
		boolean found = false;
		z = 0;
		while(!found) {
			z = mRandomZ.nextInt(mTotalCounts);
			if(mFlags[z]) {
				found = false;
			} else {
				found = true;
			}
		}
		mFlags[z] = true;
		
		BGLFloatVector v = new BGLFloatVector(mBox.getMin());
		v.addScaleVector(mStepX, x);
		v.addScaleVector(mStepY, y);
		v.addScaleVector(mStepZ, z);
		
		return v;
		
	}
	public BGLFloatVector getNextPosition(BGLPhotoObject obj)
	{
		int x = 1, y = 1, z;
		
		int posIndex;
		int count = 0;
		if(mXYPos != null && !mXYPos.isEmpty()) {
			// The first removal ends the loop, because the list only holds pairs made by
			// Pair.create.
			do{
				count++;
				posIndex = mRandomX.nextInt(mXYPos.size());
				Pair<Integer, Integer> p = mXYPos.remove(posIndex);
				if(p != null) {
					x = p.first;
					y = p.second;
					break;
				}
			}while(count <= mXYPos.size());
		}else{
			// Once every cell has been given out, later objects fall back to cell (1, 1).
			Log.e("debug","XY Pair list is null");
		}
		
		z = 0;
		// Depths 1 to mTotalCounts are given in call order. After that z stays 0, and all such
		// objects share key 0 in mObjTable, each one replacing the last.
		if(mZCounts <= mTotalCounts) {
			z = mZCounts;
			mZCounts = mZCounts + 1;
		}
		obj.setZDepth(z);
		mObjTable.put(z, obj);

		BGLFloatVector v = new BGLFloatVector(mBox.getMin());
		v.addScaleVector(mStepX, x);
		v.addScaleVector(mStepY, y);
		v.addScaleVector(mStepZ, z);
		
		return v;
	}
	
	/**
	 * Returns the live table, so callers see later changes made by resetAllPos and
	 * getNextPosition.
	 */
	public Hashtable<Integer, BGLPhotoObject> getZHashTable() {
		if (mObjTable != null)
			return mObjTable;
		return null;
	}
	
	/**
	 * Brings obj to depth 1. With obj at depth 3, the object at depth 2 moves to 3, the one at
	 * depth 1 moves to 2, and obj takes 1. The loop runs downward so each entry is read before it
	 * is overwritten. An object at depth 0 is left where it is.
	 */
	public void resetAllPos(BGLPhotoObject obj){
		int zIndex = obj.getZDepth();
		BGLPhotoObject tmp;
		
		if(mObjTable != null){
			for(int i = zIndex; i >= 1; i--) {
				if(i != 1){
					tmp = mObjTable.get(i - 1);
					mObjTable.put(i, tmp);
					setPos(tmp, i);
				}else{
					mObjTable.put(1, obj);
					setPos(obj, 1);
					break;
				}
			}
		}else{
			return;
		}
	}
	
	/**
	 * Changes only the z of the object's fixed position, setting it to box min plus i depth steps,
	 * and depth 1 goes one unit further down in z. It reads the object back from mObjTable at i,
	 * which the caller has just filled, and then records i as its depth.
	 */
	private void setPos(BGLPhotoObject obj, int i) {
		BGLFloatVector v = new BGLFloatVector(mBox.getMin());
		BglVector temp = new BglVector();
		v.addScaleVector(mStepZ, i);
		if(i == 1)
			v.add(0.0f, 0.0f, -1.0f);
		temp = v.asBglVector();
		BglVector pos = obj.getFixedPosition(1);
		pos.setZ(temp.getZ());
		mObjTable.get(i).setPositionFixed(pos, 1);
		obj.setZDepth(i);
	}
	
	/**
	 * Compares the integer x and y of each object's fixed position with the box, counting the
	 * edges as inside and ignoring z.
	 */
	public ArrayList<BGLPhotoObject> getBoundingBoxObj(BGLBox box) {
		ArrayList<BGLPhotoObject> objList = new ArrayList<BGLPhotoObject>();
		BglVector posMin = box.getMin().asBglVector();
		BglVector posMax = box.getMax().asBglVector();
		int minX = posMin.getX();
		int minY = posMin.getY();
		int maxX = posMax.getX();
		int maxY = posMax.getY();
		
		// Depths run from 1 to mTotalCounts, and depth 0 holds the objects placed after those.
		for(int i = 0; i <= mObjTable.size(); i++) {
			if(mObjTable.get(i) == null)
				continue;
			BglVector objPos = mObjTable.get(i).getFixedPosition(1);
			int x = objPos.getX(), y = objPos.getY();
			if(x >= minX && x <= maxX && y <= maxY && y >= minY)
				objList.add(mObjTable.get(i));
		}
		
		return objList;
	}
}
