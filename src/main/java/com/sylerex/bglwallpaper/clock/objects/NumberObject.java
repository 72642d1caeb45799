/*
 * Draws one clock digit as a 5-by-7 grid of dot sub-objects taken from a loaded 3D model, with
 * enter, exit and change animations and a dot texture that is either fixed or cycled. The
 * three-argument constructor looks up the 35 dot children, lights the dots for the given digit
 * through initObjNum, and then sets up the animations and textures, in that order. The animation
 * listeners move mState between ANIMATING and RUNNING and show or hide the object.
 * StartChangeAnime reads both the state and the visibility to decide whether to play. Instances
 * share state through the static mDefaultColor and mPointTextures, and through static index and
 * counter fields on ClockObject that chgingTexture reads on every control pass.
 */
package com.sylerex.bglwallpaper.clock.objects;

import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.sylerex.bglwallpaper.clock.controller.ControllerSettings;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.minibgl.util.animation.BGLKeyFrameAnimation;

public class NumberObject extends BGLObject{
	
	private static final String TAG = "NumberObject";
	
	/**
	 * Dot children indexed [column][row], 5 columns by 7 rows. Only the three-argument constructor
	 * fills it, so an object built by name alone keeps every entry null.
	 */
	private BGLObject[][] mNumChild = new BGLObject[5][7];
	
	/**
	 * Static and shared by every instance, so the value stored by the most recent three-argument
	 * constructor decides the texture rule for all digits. 0 means cycle through all textures. A
	 * nonzero value is an index into mPointTextureNames, so it must lie from 1 to 7.
	 */
	public static int mDefaultColor = 0;
	
	/**
	 * Starts as ANIMATING, so StartChangeAnime refuses to run until some animation ends or
	 * setState changes the value.
	 */
	protected BGLObjectState mState = BGLObjectState.ANIMATING;
	
	/**
	 * The enter and exit animations take the same pair of values in swapped order. The change
	 * animation takes its own pair.
	 */
	protected BGLKeyFrameAnimation mEnterAnime = new BGLKeyFrameAnimation(0, 30);
	protected BGLKeyFrameAnimation mExitAnime = new BGLKeyFrameAnimation(30, 0);
	protected BGLKeyFrameAnimation mChangeAnime = new BGLKeyFrameAnimation(18, 30);
	
	// material texture
	private BGLMaterial mMaterial = null;
	/**
	 * Eight names. A fixed color uses one of indices 1 to 7, while color 0 loads all eight and
	 * cycles through indices 0 to 7.
	 */
	private String[] mPointTextureNames = { "STAR.TGA", "STAR0_e.TGA", "STAR0.TGA",
			"STAR0_A.TGA", "STAR0_B.TGA", "STAR0_F.TGA", "STAR0_D.TGA", "STAR0_C.TGA"};
	/**
	 * Static, so every instance binds from the same cycling textures. The array is allocated once
	 * and is refilled by each color-0 call to initMaterialTexture.
	 */
	private static BGLTexture[] mPointTextures = null;
	
	/**
	 * Digit last passed in, stored even when it is outside 0 to 9.
	 */
	private int mNum;

	public NumberObject(BGLWorld world, int n, int defaultColor ) {
		// Dots are looked up below by name inside the model named first in
		// ControllerSettings.B3D_NAME.
		super(world, ControllerSettings.B3D_NAME[0], true);
		
		mNum = n;
		
		// Overwrites the shared static, so creating a digit with a different color also changes
		// the rule used by every existing instance in chgingTexture.
		mDefaultColor = defaultColor;
				
		this.mState = BGLObjectState.ANIMATING;
		
		// NUM_CHILD holds the names row by row, five per row, so its index is column + 5*row. For
		// example, mNumChild[2][3] comes from NUM_CHILD[17], and the last cell [4][6] comes from
		// NUM_CHILD[34], so the table needs at least 35 names.
		for(int j = 0; j < 5; j++){
			for(int k = 0; k < 7; k++){
				mNumChild[j][k] = this.getObjectByName(ControllerSettings.NUM_CHILD[j + 5*k]);
			}
		}
		// The grid must already be filled, because every digit case writes to all 35 cells.
		initObjNum(n);
		
		initAnime();
		// Reads the mDefaultColor stored just above to choose between a fixed texture and cycling
		// textures.
		initMaterialTexture();
	}
	
	/**
	 * This variant leaves mDefaultColor and mNum untouched and mNumChild unfilled. It therefore
	 * works with whatever color another instance last stored, and calling initObjNum with a digit
	 * from 0 to 9 needs the grid that only the other constructor builds.
	 */
	public NumberObject(BGLWorld world, String name) {
		super(world, name, true);
		
		this.mState = BGLObjectState.ANIMATING;
		
		initAnime();
		initMaterialTexture();
	}
	
	/**
	 * Gets the model's material and either binds one fixed texture to it now, or loads the whole
	 * set so that chgingTexture can bind one later.
	 */
	public void initMaterialTexture() {
		// Allocated only on the first call across all instances. Later calls reuse the same array.
		if (mPointTextures == null) {
			mPointTextures = new BGLTexture[mPointTextureNames.length];
		}
		// bind texture
		mMaterial = this.getMaterialByName("01 - DEFAULT");
		Log.e(TAG, "mDefaultColor = " + mDefaultColor);
		
		// A fixed color binds its texture once and never writes to mPointTextures, so the shared
		// entries stay null unless some color-0 instance has filled them.
		if(mDefaultColor != 0){
			mMaterial.bindTexture(BGLTexture.loadTexture(mPointTextureNames[mDefaultColor]));
		}
		else{
			// Color 0 only loads and retains the eight textures here and binds nothing. The
			// material gets its texture only when chgingTexture runs with
			// ClockObject.mTexChangeCount at 0.
			for (int i = 0 ; i < mPointTextureNames.length ; i ++) {
				mPointTextures[i] = BGLTexture.loadTexture(mPointTextureNames[i]);
				mPointTextures[i].retain();
			}
		}
	}
	
	/**
	 * Plays the short change animation only when mState is not ANIMATING and the object is
	 * visible. A call made during enter, exit or another change, or after exit has hidden the
	 * digit, is dropped and not queued.
	 */
	public void StartChangeAnime(){
		// mState stays ANIMATING from construction until an animation end listener runs, so
		// changes asked for before the enter animation finishes are ignored.
		if(this.mState == BGLObjectState.ANIMATING){
			return;
		}else if (isVisible()) {
			this.startAnimation(mChangeAnime);
		}
	}
	
	/**
	 * Unlike StartChangeAnime, enter and exit ignore mState and clear whatever animation is
	 * attached first, so either one can cut into a change or into the other.
	 */
	public void StartEnterAnime(){
		this.clearAnimation();
		this.startAnimation(mEnterAnime);
	}
	
	public void StartExitAnime(){
		this.clearAnimation();
		this.startAnimation(mExitAnime);
	}
	
	@Override
	public void control(){
		super.control();
		this.chgingTexture();
	}
	
	/**
	 * All three animations get the same settings (no repeat, linear timing, apply-after). They
	 * differ only in duration and in what the end listener does to visibility.
	 */
	private void initAnime(){
		
		mEnterAnime.setRepeatCount(0);
		mEnterAnime.setInterpolator(new LinearInterpolator());
		// Enter and exit both use 1500, five times the 300 given to the change animation below.
		mEnterAnime.setDuration(1500);
		mEnterAnime.setApplyAfter(true);
		mEnterAnime.setAnimationListener(new BGLAnimation.BGLAnimationListener()
		{

			@Override
			public void onAnimationStart(BGLAnimation<?> animation) {
				// Each start, including a restart from StartEnterAnime, marks the object busy so
				// that StartChangeAnime backs off.
				mState = BGLObjectState.ANIMATING;
			}

			@Override
			public void onAnimationEnd(BGLAnimation<?> animation) {
				// Going back to RUNNING is what allows StartChangeAnime to run again.
				mState = BGLObjectState.RUNNING;
				// The object stays visible after enter, and exit hides it;
				// StartChangeAnime depends on this visibility state.
				setVisibility(VISIBLE);
				clearAnimation();
			}

			@Override
			public void onAnimationRepeat(BGLAnimation<?> animation) {
			}
			
		});
		
		mExitAnime.setRepeatCount(0);
		mExitAnime.setInterpolator(new LinearInterpolator());
		mExitAnime.setDuration(1500);
		mExitAnime.setApplyAfter(true);
		mExitAnime.setAnimationListener(new BGLAnimation.BGLAnimationListener()
		{

			@Override
			public void onAnimationStart(BGLAnimation<?> animation) {
				mState = BGLObjectState.ANIMATING;
			}

			@Override
			public void onAnimationEnd(BGLAnimation<?> animation) {
				// Even after exit the state returns to RUNNING. The GONE visibility set next is
				// what keeps StartChangeAnime from playing on a hidden digit until it enters
				// again.
				mState = BGLObjectState.RUNNING;
				setVisibility(GONE);
				clearAnimation();
			}

			@Override
			public void onAnimationRepeat(BGLAnimation<?> animation) {
			}
		});
		
		mChangeAnime.setRepeatCount(0);
		mChangeAnime.setInterpolator(new LinearInterpolator());
		mChangeAnime.setDuration(300);
		mChangeAnime.setApplyAfter(true);
		mChangeAnime.setAnimationListener(new BGLAnimation.BGLAnimationListener()
		{

			@Override
			public void onAnimationStart(BGLAnimation<?> animation) {
				mState = BGLObjectState.ANIMATING;
			}

			@Override
			public void onAnimationEnd(BGLAnimation<?> animation) {
				// Leaves visibility as it was, so a changed digit stays shown.
				mState = BGLObjectState.RUNNING;
				clearAnimation();
			}

			@Override
			public void onAnimationRepeat(BGLAnimation<?> animation) {
			}
		});
	}
	
	// Lights the 5x7 dot grid (column, row) to draw the digit; VISIBLE shows a dot, GONE hides it
	public void initObjNum(int n){
		// When n is outside 0 to 9, the default branch changes no dot, so the old pattern stays on
		// screen while mNum holds the new value.
		mNum = n;
		// Every case from 0 to 9 sets all 35 dots, so no dot lit for the previous digit survives.
		// To change a digit, write each dot of its case again.
		switch(n){
        // The digit 0 lights rows 1 to 5 in columns 0 and 4 for the sides, rows 0 and 6 in columns
        // 1 to 3 for the top and bottom, and the cells (1,4), (2,3) and (3,2), which make a
        // diagonal.
        case 0:
            mNumChild[0][0].setVisibility(GONE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(VISIBLE);
            mNumChild[0][4].setVisibility(VISIBLE);
            mNumChild[0][5].setVisibility(VISIBLE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(GONE);
            mNumChild[1][4].setVisibility(VISIBLE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(VISIBLE);
            mNumChild[3][3].setVisibility(GONE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(VISIBLE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        // The digit 1 lights all of column 2, plus (1,1) at the upper left and (1,6) and (3,6)
        // beside the bottom of the column.
        case 1:
            mNumChild[0][0].setVisibility(GONE);
            mNumChild[0][1].setVisibility(GONE);
            mNumChild[0][2].setVisibility(GONE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(GONE);
            mNumChild[1][1].setVisibility(VISIBLE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(GONE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(VISIBLE);
            mNumChild[2][2].setVisibility(VISIBLE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(VISIBLE);
            mNumChild[2][5].setVisibility(VISIBLE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(GONE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(GONE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(GONE);
            mNumChild[4][2].setVisibility(GONE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(GONE);
            mNumChild[4][5].setVisibility(GONE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 2:
            mNumChild[0][0].setVisibility(VISIBLE);
            mNumChild[0][1].setVisibility(GONE);
            mNumChild[0][2].setVisibility(GONE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(VISIBLE);
            mNumChild[0][5].setVisibility(VISIBLE);
            mNumChild[0][6].setVisibility(VISIBLE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(GONE);
            mNumChild[4][5].setVisibility(GONE);
            mNumChild[4][6].setVisibility(VISIBLE);
            break;
        case 3:
            mNumChild[0][0].setVisibility(VISIBLE);
            mNumChild[0][1].setVisibility(GONE);
            mNumChild[0][2].setVisibility(GONE);
            mNumChild[0][3].setVisibility(VISIBLE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(VISIBLE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        // The digit 4 lights all of column 3, row 3 from column 1 to 4, and rows 0 to 2 of column
        // 0.
        case 4:
            mNumChild[0][0].setVisibility(VISIBLE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(GONE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(GONE);
            
            mNumChild[2][0].setVisibility(GONE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(GONE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(VISIBLE);
            mNumChild[3][2].setVisibility(VISIBLE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(VISIBLE);
            mNumChild[3][5].setVisibility(VISIBLE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(GONE);
            mNumChild[4][2].setVisibility(GONE);
            mNumChild[4][3].setVisibility(VISIBLE);
            mNumChild[4][4].setVisibility(GONE);
            mNumChild[4][5].setVisibility(GONE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 5:
            mNumChild[0][0].setVisibility(VISIBLE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(VISIBLE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(VISIBLE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(VISIBLE);
            mNumChild[4][1].setVisibility(GONE);
            mNumChild[4][2].setVisibility(GONE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 6:
            mNumChild[0][0].setVisibility(GONE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(VISIBLE);
            mNumChild[0][4].setVisibility(VISIBLE);
            mNumChild[0][5].setVisibility(VISIBLE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(GONE);
            mNumChild[4][2].setVisibility(GONE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 7:
            mNumChild[0][0].setVisibility(VISIBLE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(GONE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(GONE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(GONE);
            mNumChild[2][4].setVisibility(VISIBLE);
            mNumChild[2][5].setVisibility(VISIBLE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(GONE);
            
            mNumChild[4][0].setVisibility(VISIBLE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(GONE);
            mNumChild[4][5].setVisibility(GONE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 8:
            mNumChild[0][0].setVisibility(GONE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(VISIBLE);
            mNumChild[0][5].setVisibility(VISIBLE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(GONE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        case 9:
            mNumChild[0][0].setVisibility(GONE);
            mNumChild[0][1].setVisibility(VISIBLE);
            mNumChild[0][2].setVisibility(VISIBLE);
            mNumChild[0][3].setVisibility(GONE);
            mNumChild[0][4].setVisibility(GONE);
            mNumChild[0][5].setVisibility(GONE);
            mNumChild[0][6].setVisibility(GONE);
            
            mNumChild[1][0].setVisibility(VISIBLE);
            mNumChild[1][1].setVisibility(GONE);
            mNumChild[1][2].setVisibility(GONE);
            mNumChild[1][3].setVisibility(VISIBLE);
            mNumChild[1][4].setVisibility(GONE);
            mNumChild[1][5].setVisibility(GONE);
            mNumChild[1][6].setVisibility(VISIBLE);
            
            mNumChild[2][0].setVisibility(VISIBLE);
            mNumChild[2][1].setVisibility(GONE);
            mNumChild[2][2].setVisibility(GONE);
            mNumChild[2][3].setVisibility(VISIBLE);
            mNumChild[2][4].setVisibility(GONE);
            mNumChild[2][5].setVisibility(GONE);
            mNumChild[2][6].setVisibility(VISIBLE);
            
            mNumChild[3][0].setVisibility(VISIBLE);
            mNumChild[3][1].setVisibility(GONE);
            mNumChild[3][2].setVisibility(GONE);
            mNumChild[3][3].setVisibility(VISIBLE);
            mNumChild[3][4].setVisibility(GONE);
            mNumChild[3][5].setVisibility(GONE);
            mNumChild[3][6].setVisibility(VISIBLE);
            
            mNumChild[4][0].setVisibility(GONE);
            mNumChild[4][1].setVisibility(VISIBLE);
            mNumChild[4][2].setVisibility(VISIBLE);
            mNumChild[4][3].setVisibility(VISIBLE);
            mNumChild[4][4].setVisibility(VISIBLE);
            mNumChild[4][5].setVisibility(VISIBLE);
            mNumChild[4][6].setVisibility(GONE);
            break;
        // Any other value leaves the grid as it was.
        default:
            break;
		}
	}
	
	/**
	 * Lets outside code override the state. Setting any value other than ANIMATING allows
	 * StartChangeAnime to start even while another animation is still attached.
	 */
	public void setState(BGLObjectState state){
		this.mState = state;
	}
	public BGLObjectState getState(){
		return mState;
	}
	
	/**
	 * Binds the material to the texture chosen by ClockObject.mTextIndex, but only when the shared
	 * color is 0 and ClockObject.mTexChangeCount is 0. In every other case it does nothing.
	 */
	public void chgingTexture() {
		if(mDefaultColor == 0&&ClockObject.mTexChangeCount == 0){
			// Wraps an index that has gone past the eight names back to 0, writing straight into
			// ClockObject, so every digit that reads it afterwards sees the wrapped value. For
			// example, 8 becomes 0 and the first texture is bound.
			if (ClockObject.mTextIndex >= mPointTextureNames.length)
				ClockObject.mTextIndex = 0;
			// Any Exception or Error from the bind is only logged, so a failed bind leaves the
			// previous texture in place and the control pass continues.
			try {
				mMaterial.bindTexture(mPointTextures[ClockObject.mTextIndex]);
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			} catch (Error e) {
				Log.i(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * The listeners only ever set ANIMATING and RUNNING. StartChangeAnime treats any value other
	 * than ANIMATING, STOPING included, as free to play.
	 */
	public enum BGLObjectState {
		RUNNING,
		ANIMATING,
		STOPING
	}
}
