/*
 * Shows the current time as a row of digit objects: this object is the minute tens digit, and
 * seven child objects sit at fixed x offsets beside it. The constructor builds the children, reads
 * the system time, starts a one-second daemon timer and starts the enter animation. Each tick
 * rereads the time and starts a change animation on every digit whose value has just rolled over.
 * Position, visibility and the enter and exit animations set on this object are passed on to every
 * child.
 */
package com.sylerex.bglwallpaper.clock.objects;

import android.util.Log;

import com.sylerex.bglwallpaper.clock.controller.ControllerSettings;
import com.sylerex.minibgl.util.BGLConstant;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglVector;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The clock text object in clock module.
 *
 */
public class ClockObject extends NumberObject {
    static final String TAG = "ClockObject";
    
    /**
     * Static, so one value is shared by every ClockObject; it stays -1 until control has run 500
     * times, then holds a random value from 0 to 6.
     */
    public static int mTextIndex = -1;
    /**
     * Also static, so each instance's control call advances the same count.
     */
    public static int mTexChangeCount = 0;

    /**
     * The time from the last calendar read, in 24-hour form; each tick overwrites all three.
     */
    int mHour, mMinute, mSecond;
    /**
     * mY1 and mY2 show the hour tens and units, mY4 the minute units, mY5 and mY6 the second tens
     * and units; mR1 and mR2 are built from the same model name and are only placed, shown and
     * animated, never given a number.
     */
    NumberObject mY1, mY2, mR1, mY4, mR2, mY5, mY6;
    Timer mTimer;
    TimerTask mTimerTask;

    public ClockObject(BGLWorld bglWorld,int objectNumber, int textureIndex) {
        super(bglWorld, objectNumber, textureIndex);
        mTimer = null;
        mTimerTask = null;

        // This runs before any child exists, so the overridden setPositionFixed sees null children
        // and moves only this object; each child below is then placed at its x offset from this
        // shifted position, the same offsets setPositionFixed applies later.
        setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0xFFFF0000), BGLConstant.BGL_LOCAL_COORDINATE);
        // The number given here is replaced by initClock at the end of the constructor, which sets
        // every digit from the system time.
        mY1 = new NumberObject(getWorld(), 4, textureIndex);
        mY1.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0xFFF90000), BGLConstant.BGL_LOCAL_COORDINATE);
        
        mY2 = new NumberObject(getWorld(), 3, textureIndex);
        mY2.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0xFFFC0000), BGLConstant.BGL_LOCAL_COORDINATE);
        
        mR1 = new NumberObject(bglWorld, ControllerSettings.B3D_NAME[1]);
        mR1.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0xFFFE0000), BGLConstant.BGL_LOCAL_COORDINATE);
        mR1.setKeyFrame(30);
        
        mY4 = new NumberObject(bglWorld, 1, textureIndex);
        mY4.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0x00030000), BGLConstant.BGL_LOCAL_COORDINATE);
        
        mR2 = new NumberObject(bglWorld, ControllerSettings.B3D_NAME[1]);
        mR2.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0x00050000), BGLConstant.BGL_LOCAL_COORDINATE);
        mR2.setKeyFrame(30);
        
        mY5 = new NumberObject(bglWorld, 0, textureIndex);
        mY5.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0x00070000), BGLConstant.BGL_LOCAL_COORDINATE);
        
        mY6 = new NumberObject(bglWorld, 9, textureIndex);
        mY6.setPositionFixed(getFixedPosition(BGLConstant.BGL_LOCAL_COORDINATE).addX(0x000A0000), BGLConstant.BGL_LOCAL_COORDINATE);
        
        // The digits must exist before initClock fills them, and the timer starts only after that
        // first read, so no tick meets an unset display.
        initClock();
        initTimer();
        StartEnterAnime();

    }

    public void initTimer() {
        // Timer(true) runs the ticks on a daemon thread, so onOneSecondPassed runs off the thread
        // that built this object and does not keep the process alive.
        mTimer = new Timer(true);
        // The first tick comes after one second, then one every second at a fixed rate. onRelease
        // cancels it, and the scene starts a new one when its resources are restored.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                onOneSecondPassed();
            }
        }, 1000, 1000);
    }

    public void control() {
        // Count the textIndex
        mTexChangeCount ++;
        // Every 500th call picks a new index; Math.random is below 1, so the cast gives 0 to 6.
        if (mTexChangeCount == 500) {
            mTextIndex = (int)(Math.random()*7) ;
            mTexChangeCount = 0;
        }

        super.control();
    }
    
    @Override
    public void setPositionFixed(BglVector vec,int mode) 
    {
        // Moves this object to vec and each child that exists to vec plus its own x offset; the
        // null checks let the constructor call this before the children are built.
        super.setPositionFixed(vec,mode);
        if(mY1!=null)
        {
            mY1.setPositionFixed(new BglVector(vec).addX(0xFFF90000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mY2!=null)
        {
            mY2.setPositionFixed(new BglVector(vec).addX(0xFFFC0000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mR1!=null)
        {
            mR1.setPositionFixed(new BglVector(vec).addX(0xFFFE0000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mY4!=null)
        {
            mY4.setPositionFixed(new BglVector(vec).addX(0x00030000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mR2!=null)
        {
            mR2.setPositionFixed(new BglVector(vec).addX(0x00050000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mY5 != null)
        {
            mY5.setPositionFixed(new BglVector(vec).addX(0x00070000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
        if(mY6!=null)
        {
            mY6.setPositionFixed(new BglVector(vec).addX(0x000A0000), BGLConstant.BGL_LOCAL_COORDINATE);
        }
    }
    
    /**
     * Initialize the clock time by the system time.
     *
     */
    public void initClock() {
        // Example: at 13:47:59 mY1 and mY2 get 1 and 3, this object gets 4, mY4 gets 7, and mY5
        // and mY6 get 5 and 9.
        Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        mSecond = calendar.get(Calendar.SECOND);
        
        if(mY1!=null)mY1.initObjNum(mHour / 10);
        if(mY2!=null)mY2.initObjNum(mHour % 10);
        initObjNum(mMinute / 10);
        if(mY4!=null)mY4.initObjNum(mMinute % 10);
        if(mY5!=null)mY5.initObjNum(mSecond / 10);
        if(mY6!=null)mY6.initObjNum(mSecond % 10);
    }

    /**
     * Scheduled function.
     *
     */
    public void onOneSecondPassed() {
        // Runs on the timer thread. The time is reread first, so the checks below test the new
        // value: a digit animates when every digit to its right has just wrapped to zero. At
        // 14:00:00 mY6, mY5, mY4, this object and mY2 animate; at 20:00:00 mY1 does too, since 20
        // % 10 is 0. mY6 animates on every tick.
        initClock();
        mY6.StartChangeAnime();
        if(mSecond % 10 == 0)
            mY5.StartChangeAnime();
        if(mSecond == 0)
            mY4.StartChangeAnime();
        if(mMinute % 10 == 0&&mSecond==0)
        {
            StartChangeAnime();
            if(mMinute == 0)
            {
                mY2.StartChangeAnime();
                if(mHour % 10 == 0)
                    mY1.StartChangeAnime();
            }
        }
    }

    protected void onRelease() {
        Log.v(TAG, "onRelease");
        // Stops all further ticks; a tick already running is allowed to finish.
        mTimer.cancel();
        super.onRelease();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Unlike setPositionFixed there are no null checks here, so this may only run once the
        // constructor has built every child.
        mY1.setVisibility(visibility);
        mY2.setVisibility(visibility);
        mY4.setVisibility(visibility);
        mY5.setVisibility(visibility);
        mY6.setVisibility(visibility);
        mR1.setVisibility(visibility);
        mR2.setVisibility(visibility);
    }

    @Override
    public void StartEnterAnime() {
        super.StartEnterAnime();
        mY1.StartEnterAnime();
        mY2.StartEnterAnime();
        mY4.StartEnterAnime();
        mY5.StartEnterAnime();
        mY6.StartEnterAnime();
        mR1.StartEnterAnime();
        mR2.StartEnterAnime();
        
    };
    public void StartExitAnime() {
        super.StartExitAnime();
        mY1.StartExitAnime();
        mY2.StartExitAnime();
        mY4.StartExitAnime();
        mY5.StartExitAnime();
        mY6.StartExitAnime();
        mR1.StartExitAnime();
        mR2.StartExitAnime();
    };
    /**
     * The children are exposed as BGLObject so callers can reach each one on its own.
     */
    public BGLObject getY1() { return mY1;};
    public BGLObject getY2() { return mY2;};
    public BGLObject getY4() { return mY4;};
    public BGLObject getY5() { return mY5;};
    public BGLObject getY6() { return mY6;};
    public BGLObject getR1() { return mR1;};
    public BGLObject getR2() { return mR2;};
}
