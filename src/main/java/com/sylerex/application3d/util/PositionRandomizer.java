/*
 * Picks positions inside a box on a grid of widthHoles by heightHoles cells. Each call gets a
 * random x and y cell and a depth index that no earlier call took. Depth indices run from 0 to
 * width times height minus 1 and are marked as taken in mFlags, while x and y cells may repeat.
 * The result is the box minimum plus x, y and z steps.
 */
package com.sylerex.application3d.util;

import com.sylerex.minibgl.util.BGLBox;
import com.sylerex.minibgl.util.BGLFloatVector;

import java.util.Random;

public class PositionRandomizer {
	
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

	public PositionRandomizer(BGLBox box, int widthHoles, int heightHoles, float max_z_depth) {
		mBox = box;
		mWidthSteps = widthHoles;
		mHeightSteps = heightHoles;
		
		mRandomX = new Random();
		mRandomY = new Random((long)(System.currentTimeMillis() * 0.713));
		mRandomZ = new Random((long)(System.currentTimeMillis() * 1.471));
		
		BGLFloatVector v = mBox.getMax().getSubstract(mBox.getMin());
		
		// With a box 100 wide and 4 width holes each x step is 25, so cells 0 to 3 land at min+0
		// to min+75 and never reach the max edge.
		mStepX = new BGLFloatVector(v.getX()/mWidthSteps, 0.0f, 0.0f);
		mStepY = new BGLFloatVector(0.0f, v.getY()/mHeightSteps, 0.0f);
		// Each depth index adds the given max_z_depth as it is, not a share of the box depth.
		mStepZ = new BGLFloatVector(0.0f, 0.0f, max_z_depth);
		
		mTotalCounts = mWidthSteps * mHeightSteps;
		mFlags = new boolean[mTotalCounts];
		for(int i = 0; i < mFlags.length; i++)
		{
			mFlags[i] = false;
		}
	}
	
	public BGLFloatVector getNextPosition(BGLPhotoObject obj)
	{
		int x,y,z;
		x = mRandomX.nextInt(mWidthSteps);
		y = mRandomY.nextInt(mHeightSteps);
		
		boolean found = false;
		z = 0;
		// Tries up to mTotalCounts random depths before it falls back to scanning.
		for(int i = 0; i < mTotalCounts && !found; i++)
		{
			z = mRandomZ.nextInt(mTotalCounts);
			if(mFlags[z])
			{
				found = false;
			}
			else
			{
				found = true;
			}
		}
		
		// no free depth found at random: take the first free one
		if(!found)
		{
			for(int i = 0; i < mTotalCounts && !found; i++)
			{
				found = !mFlags[i];
				if(found)
					z = i;
			}
		}
		
		// If every depth is already taken, z keeps the last random draw and that depth is handed
		// out again.
		mFlags[z] = true;
		
		BGLFloatVector v = new BGLFloatVector(mBox.getMin());
		v.addScaleVector(mStepX, x);
		v.addScaleVector(mStepY, y);
		v.addScaleVector(mStepZ, z);
		
		return v;
		
	}

}
