/*
 * Axis-aligned 3D box stored in two forms: min and max vectors, and one Bound interval per axis.
 * init() swaps any axis where min exceeds max, then copies the vectors into the Bounds;
 * initFromBound copies the Bounds back into the vectors. getMin and getMax return the live
 * vectors, so edits through them reach the Bounds only after init() is called. The containment and
 * intersection tests include the box edges. getIntersection reads the other box's Bounds, so those
 * must be in sync with its vectors.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglBoundBox;

public class BGLBox {

    protected BGLFloatVector m_BB_Min = new BGLFloatVector();
    protected BGLFloatVector m_BB_Max = new BGLFloatVector();

    protected Bound mBoundX = new Bound(0, 0);
    protected Bound mBoundY = new Bound(0, 0);
    protected Bound mBoundZ = new Bound(0, 0);

    /**
     * Created lazily by getXYSize and then reused, so every call on the same box writes into this
     * one vector.
     */
    private BGLFloatVector mTemp = null;

    public BGLBox() {
    }

    public BGLBox(BGLFloatVector vectorMin, BGLFloatVector vectorMax) {
        // Values are copied in with setAs, so later changes to the arguments do not move this box.
        m_BB_Min.setAs(vectorMin);
        m_BB_Max.setAs(vectorMax);
        init();
    }

    public BGLBox(final BglBoundBox box) {
        m_BB_Min.setAs(box.m_BB_Min);
        m_BB_Max.setAs(box.m_BB_Max);
        init();
    }

    /**
     * To use with future reused BGLBox object
     *
     * @param vectorMin
     * @param vectorMax
     * @return this box
     */
    public BGLBox set(BGLFloatVector vectorMin, BGLFloatVector vectorMax) {
        m_BB_Min.setAs(vectorMin);
        m_BB_Max.setAs(vectorMax);
        init();
        return this;
    }

    /**
     * To use with future reused BGLBox object
     *
     * @param src
     * @return this box
     */
    public BGLBox setAs(final BglBoundBox src) {
        // Max is copied before min, but the order does not matter because init() normalizes the
        // axes afterwards.
        m_BB_Max.setAs(src.m_BB_Max);
        m_BB_Min.setAs(src.m_BB_Min);
        init();
        return this;
    }

    /**
     * Each axis is normalized on its own. For example, min (3,0,0) and max (1,2,2) become min
     * (1,0,0) and max (3,2,2).
     */
    public void init() {
        // verify BB min and max
        for (int i = 0; i < 3; i++) {
            if (m_BB_Min.mV[i] > m_BB_Max.mV[i]) {
                float temp = m_BB_Max.mV[i];
                m_BB_Max.mV[i] = m_BB_Min.mV[i];
                m_BB_Min.mV[i] = temp;
            }
        }

        mBoundX.setValue(m_BB_Min.mV[0], m_BB_Max.mV[0]);
        mBoundY.setValue(m_BB_Min.mV[1], m_BB_Max.mV[1]);
        mBoundZ.setValue(m_BB_Min.mV[2], m_BB_Max.mV[2]);
    }

    /**
     * Writes the Bounds back into the vectors without swapping any axes, so the Bounds must
     * already have min <= max.
     */
    private void initFromBound() {
        m_BB_Min.mV[0] = mBoundX.valueMin;
        m_BB_Max.mV[0] = mBoundX.valueMax;
        m_BB_Min.mV[1] = mBoundY.valueMin;
        m_BB_Max.mV[1] = mBoundY.valueMax;
        m_BB_Min.mV[2] = mBoundZ.valueMin;
        m_BB_Max.mV[2] = mBoundZ.valueMax;
    }

    public BGLFloatVector getMin() {
        return m_BB_Min;
    }

    public BGLFloatVector getMax() {
        return m_BB_Max;
    }

    /**
     * Get vector of size.
     * Note: for null paramter, best for one-time use
     *
     * @param reuseVecotr vector to reuse
     * @return vector Max - Min
     */
    public BGLFloatVector getDiagonalVector(BGLFloatVector reuseVecotr) {
        // With null a new vector is allocated; otherwise the given vector is overwritten and
        // returned.
        if (reuseVecotr == null) {
            reuseVecotr = new BGLFloatVector();
        }
        // The vector is set to max and then max - min is computed into it, so no temporary is
        // created.
        reuseVecotr.setAs(m_BB_Max).substract(m_BB_Min);
        return reuseVecotr;
    }


    @Override
    public BGLBox clone() {
        // Fresh vectors are passed in, so the clone shares no state with this box.
        return new BGLBox(
                new BGLFloatVector(m_BB_Min),
                new BGLFloatVector(m_BB_Max));
    }

    public BGLFloatVector getCenter() {
        BGLFloatVector center = new BGLFloatVector(m_BB_Min);
        // The center is min + (max - min) * 0.5. For example, min (0,0,0) and max (4,2,6) give
        // (2,1,3). Two vectors are allocated per call.
        center.add(getDiagonalVector(null).scale(0.5f));
        return center;
    }

    /**
     * The test is inclusive, so a box with the same corners as this one counts as contained.
     */
    public boolean contains(BGLBox bb) {
        boolean contain = true;
        contain &= (bb.m_BB_Min.getX() >= m_BB_Min.getX()) &&
                (bb.m_BB_Max.getX() <= m_BB_Max.getX());
        contain &= (bb.m_BB_Min.getY() >= m_BB_Min.getY()) &&
                (bb.m_BB_Max.getY() <= m_BB_Max.getY());
        contain &= (bb.m_BB_Min.getZ() >= m_BB_Min.getZ()) &&
                (bb.m_BB_Max.getZ() <= m_BB_Max.getZ());

        return contain;
    }

    /**
     * A point lying exactly on a face counts as inside.
     */
    public boolean contains(BGLFloatVector v) {
        boolean contain = true;
        contain &= (v.getX() >= m_BB_Min.getX()) &&
                (v.getX() <= m_BB_Max.getX());
        contain &= (v.getY() >= m_BB_Min.getY()) &&
                (v.getY() <= m_BB_Max.getY());
        contain &= (v.getZ() >= m_BB_Min.getZ()) &&
                (v.getZ() <= m_BB_Max.getZ());

        return contain;
    }

    public boolean intersects(BGLBox bb) {
        // Axes are tested in the order X, Y, Z and the test stops at the first axis with no
        // overlap. Touching faces count as intersecting.
        boolean intersects = false;
        Bound b1 = new Bound(m_BB_Min.getX(), m_BB_Max.getX());
        Bound b2 = new Bound(bb.m_BB_Min.getX(), bb.m_BB_Max.getX());
        intersects = b1.intersects(b2);
        if (intersects) {
            b1.setValue(m_BB_Min.getY(), m_BB_Max.getY());
            b2.setValue(bb.m_BB_Min.getY(), bb.m_BB_Max.getY());
            intersects = b1.intersects(b2);
            if (intersects) {
                b1.setValue(m_BB_Min.getZ(), m_BB_Max.getZ());
                b2.setValue(bb.m_BB_Min.getZ(), bb.m_BB_Max.getZ());
                intersects = b1.intersects(b2);
            }
        }
        return intersects;
    }

    /**
     * Get vector from Center of bb1 to Center of bb2
     *
     * @param from bb1
     * @param to   bb2
     * @return vector between the centers
     */
    public static final BGLFloatVector getBoundCenterDistance(BGLBox from, BGLBox to) {
        // getCenter returns a new vector, so subtracting in place leaves neither box changed.
        BGLFloatVector ret = to.getCenter();
        ret.substract(from.getCenter());
        return ret;
    }

    public final BGLFloatVector getSubtractionFromCenter(BGLFloatVector src) {
        BGLFloatVector center = getCenter();
        // src is changed in place to src - center. The returned value is the center vector, not
        // src.
        src.substract(center);
        return center;
    }

    public BGLBox getIntersection(BGLBox bb) {
        BGLBox result = null;
        if (intersects(bb)) {
            // The result starts as a copy of this box. Each axis is then narrowed to the overlap
            // with the other box's Bound.
            result = new BGLBox(new BGLFloatVector(m_BB_Min), new BGLFloatVector(m_BB_Max));
            result.mBoundX.intersect(bb.mBoundX);
            result.mBoundY.intersect(bb.mBoundY);
            result.mBoundZ.intersect(bb.mBoundZ);
            // The narrowed Bounds are copied into the result's vectors so both forms agree.
            result.initFromBound();
        }
        return result;
    }

    /**
     * This is the area of the box projected onto the XY plane. For example, extents of 3 in X and
     * 4 in Y give 12.
     */
    public float getXYSize() {
        mTemp = getDiagonalVector(mTemp);
        return mTemp.mV[0] * mTemp.mV[1];
    }

    @Override
    public String toString() {
        return "min = " + m_BB_Min + ", max = " + m_BB_Max;
    }

    /**
     * A closed interval [valueMin, valueMax] on one axis. The methods assume valueMin <= valueMax.
     */
    private static class Bound {
        protected float valueMin;
        protected float valueMax;

        public Bound(float min, float max) {
            valueMin = min;
            valueMax = max;
        }

        public void setValue(float min, float max) {
            valueMin = min;
            valueMax = max;
        }

        public boolean intersects(Bound b) {
            boolean intersected = false;
            // Each interval's endpoints are checked against the other, which covers partial
            // overlap and full containment in either direction. For example, [0,2] and [2,5]
            // intersect because they share 2.
            intersected = containsValue(b.valueMax) || containsValue(b.valueMin);
            intersected |= b.containsValue(valueMin) || b.containsValue(valueMax);
            return intersected;
        }

        public boolean containsValue(float value) {
            return (value >= valueMin && value <= valueMax);
        }

        /**
         * Strict variant: a value equal to either end does not count.
         */
        public boolean containsValueInside(float value) {
            return (value > valueMin && value < valueMax);
        }

        public boolean contains(Bound b) {
            return containsValue(b.valueMax) &&
                    containsValue(b.valueMin);
        }

        public boolean containsInside(Bound b) {
            return containsValueInside(b.valueMax) &&
                    containsValueInside(b.valueMin);
        }

        /**
         * True when b lies within this interval and exactly one of b's ends is strictly inside,
         * meaning b shares exactly one end with this interval. For example, with this = [0,10]: b
         * = [0,5] gives true, b = [0,10] gives false, and b = [2,5] gives false.
         */
        public boolean containsInOneBound(Bound b) {
            boolean result = false;
            if (contains(b)) {
                result = containsValueInside(b.valueMax) ^ containsValueInside(b.valueMin);
            }
            return result;
        }

        /**
         * Narrows this interval in place. It stays unchanged when the intervals are disjoint or
         * when this one already lies within b. For example, [0,10] intersected with [5,20] becomes
         * [5,10].
         */
        public Bound intersect(Bound b) {
            if (intersects(b)) {
                if (!b.contains(this)) {
                    valueMin = Math.max(valueMin, b.valueMin);
                    valueMax = Math.min(valueMax, b.valueMax);
                }
            }
            return this;
        }
    }
}
