/*
 * Represents a 3x3 rotation matrix as three row vectors mX, mY and mZ, also reachable through
 * values, so values[i].mV[j] reads row i, column j. Every setAs variant normalizes each row after
 * copying, which keeps bulk-loaded rows at unit length. setRow, setColumn and setValue write raw
 * numbers without normalizing. transform, multiply and transpose work on these rows in place, and
 * setRotation and getRotation convert to and from BGLQuaternion.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLMatrix
{
	BGLFloatVector mX = new BGLFloatVector();
	BGLFloatVector mY = new BGLFloatVector();
	BGLFloatVector mZ = new BGLFloatVector();

	/**
	 * Holds the same objects as mX, mY and mZ, so writing through either name changes the matrix.
	 */
	public BGLFloatVector[] values = new BGLFloatVector[] { mX, mY, mZ };

	public BGLMatrix()
	{
	}

	public BGLMatrix(BGLMatrix matrix)
	{
		setAs(matrix);
	}

	public BGLMatrix(BGLQuaternion q)
	{
		setRotation(q);
	}

	public BGLMatrix(float... array)
	{
		setAs(array);
	}

	public BGLMatrix(BGLFloatVector... vectors)
	{
		setAs(vectors);
	}

	public BGLMatrix(BglVector... vectors)
	{
		setAs(vectors);
	}

	public BGLMatrix(float[]... array2d)
	{
		setAs(array2d);
	}

	public void identity()
	{
		for (int i = 0; i < 3; i++)
		{
			values[i].setXYZ(0, 0, 0);
			values[i].mV[i] = 1;
		}
	}

	public void setAs(BGLMatrix matrix)
	{
		setAs(matrix.values);
	}

	public void setAs(BGLFloatVector... vectors)
	{
		if (vectors.length < 3)
		{
			throw new IllegalArgumentException(
					"wrong vector array size, should be 3");
		}
		mX.setAs(vectors[0]).normalize();
		mY.setAs(vectors[1]).normalize();
		mZ.setAs(vectors[2]).normalize();
	}

	public void setAs(BglVector... vectors)
	{
		if (vectors.length < 3)
		{
			throw new IllegalArgumentException(
					"wrong vector array size, should be 3");
		}
		mX.setAs(vectors[0]).normalize();
		mY.setAs(vectors[1]).normalize();
		mZ.setAs(vectors[2]).normalize();
	}

	public void setAs(float[]... values)
	{
		if (values.length < 3)
		{
			throw new IllegalArgumentException(
					"rotation matrix should be at leaset 3x3 of float");
		}
		mX.setAs(values[0]).normalize();
		mY.setAs(values[1]).normalize();
		mZ.setAs(values[2]).normalize();
	}

	public void setAs(float... array1d)
	{
		if (array1d.length != 9)
		{
			throw new IllegalArgumentException("wrong array size, should be 9");
		}
		BGLFloatVector[] vecs = this.values;
		for (int i = 0; i < 3; i++)
		{
			// The flat array is read row-major: elements 0 to 2 become mX, 3 to 5 mY and 6 to 8
			// mZ.
			System.arraycopy(array1d, i * 3, vecs[i].mV, 0, 3);
		}
		mX.normalize();
		mY.normalize();
		mZ.normalize();
	}

	public BGLMatrix transpose()
	{
		BGLFloatVector[] vecs = this.values;
		for (int i = 0; i < 3; i++)
		{
			// Starting j at i visits each off-diagonal pair once; looping over the full range
			// would swap every pair back.
			for (int j = i; j < 3; j++)
			{
				if (i != j)
				{
					float temp = vecs[i].mV[j];
					vecs[i].mV[j] = vecs[j].mV[i];
					vecs[j].mV[i] = temp;
				}
			}
		}
		return this;
	}

	public BGLMatrix getTranspose(BGLMatrix target)
	{
		if (target == null)
		{
			target = new BGLMatrix();
		}
		// setAs normalizes the copied rows, so the result is the transpose of the row-normalized
		// matrix.
		target.setAs(this);
		target.transpose();
		return target;
	}

	public BGLMatrix setColumn(int column, BGLFloatVector vector)
	{
		if (column < 3)
		{
			for (int i = 0; i < 3; i++)
			{
				values[i].mV[column] = vector.mV[i];
			}
			return this;
		}
		return this;
	}

	public BGLMatrix setRow(int row, BGLFloatVector vector)
	{
		if (row < 3)
		{
			values[row].setAs(vector);
		}
		return this;
	}

	public BGLMatrix setValue(int index, float value)
	{
		if (index < 9)
		{
			// Row-major index: 5 gives row 1, column 2, and indexes of 9 or more are ignored.
			int i = index / 3;
			int j = index % 3;
			values[i].mV[j] = value;
		}
		return this;
	}

	public BGLFloatVector transform(BGLFloatVector in)
	{
		return transform(in, null);
	}

	public BGLFloatVector transform(BGLFloatVector in, BGLFloatVector out)
	{
		// When out and in are the same vector, the result goes to a fresh vector first, because
		// overwriting x before the y and z dot products would corrupt them; it is then copied back
		// into in.
		boolean inOutPointToSameVector = out == in;
		if (out == null || inOutPointToSameVector)
		{
			out = new BGLFloatVector();
		}
		// Each output component is one row dotted with the input, which is the matrix times a
		// column vector.
		out.setX(mX.dot(in));
		out.setY(mY.dot(in));
		out.setZ(mZ.dot(in));
		if (inOutPointToSameVector)
		{
			in.setAs(out);
			out = in;
		}
		return out;
	}

	public BGLMatrix multiply(BGLMatrix operand)
	{
		BGLFloatVector[] vecs = this.values;
		if (operand == this)
		{
			operand = new BGLMatrix().setRow(0, mX).setRow(1, mY).setRow(2, mZ);
		}
		// A row's new values are gathered in result before being written, since every entry of the
		// row is read for each column; the matrix becomes this times operand.
		float[] result = new float[3];
		for (int i = 0; i < 3; i++)
		{
			float[] row = vecs[i].mV;
			for (int j = 0; j < 3; j++)
			{
				float final_val = 0;
				for (int k = 0; k < 3; k++)
				{
					final_val += row[k] * operand.values[k].mV[j];
				}
				result[j] = final_val;
			}
			vecs[i].setAs(result);
		}
		return this;
	}

	public void setRotation(BGLQuaternion q)
	{
		BGLFloatVector vector = q.getVector();
		float x = vector.getX();
		float y = vector.getY();
		float z = vector.getZ();
		float w = q.getScalar();
		float xxTimes2 = 2.0f * x * x;
		float xyTimes2 = 2.0f * x * y;
		float xzTimes2 = 2.0f * x * z;
		float xwTimes2 = 2.0f * x * w;
		float yyTimes2 = 2.0f * y * y;
		float yzTimes2 = 2.0f * y * z;
		float ywTimes2 = 2.0f * y * w;
		float zzTimes2 = 2.0f * z * z;
		float zwTimes2 = 2.0f * z * w;

		// Standard quaternion-to-matrix form; the identity quaternion, vector (0, 0, 0) with
		// scalar 1, yields the identity matrix.
		mX.mV[0] = 1.0f - yyTimes2 - zzTimes2;
		mX.mV[1] = xyTimes2 - zwTimes2;
		mX.mV[2] = xzTimes2 + ywTimes2;

		mY.mV[0] = xyTimes2 + zwTimes2;
		mY.mV[1] = 1 - xxTimes2 - zzTimes2;
		mY.mV[2] = yzTimes2 - xwTimes2;

		mZ.mV[0] = xzTimes2 - ywTimes2;
		mZ.mV[1] = yzTimes2 + xwTimes2;
		mZ.mV[2] = 1.0f - xxTimes2 - yyTimes2;
	}

	public BGLQuaternion getRotation()
	{
		return getRotation(null);
	}

	public BGLQuaternion getRotation(BGLQuaternion q)
	{
		if (q == null)
		{
			q = new BGLQuaternion(0, 0, 0, 0);
		}
		// The scalar comes from the trace: for the identity, a trace of 3 gives w = sqrt(4) / 2 =
		// 1, and the zero off-diagonal differences give x = y = z = 0.
		float w = (float) (Math
				.sqrt(1 + mX.mV[0] + mY.mV[1] + mZ.mV[2]) / 2.0f);
		float x, y, z;
		if (w > 0.5f)
		{
			x = (mZ.mV[1] - mY.mV[2]) / (4 * w);
			y = (mX.mV[2] - mZ.mV[0]) / (4 * w);
			z = (mY.mV[0] - mX.mV[1]) / (4 * w);
		}
		// Towards a half-turn w nears zero (or NaN from rounding), so the largest of x, y and z
		// comes from the diagonal instead and the others are divided by it.
		else if (mX.mV[0] >= mY.mV[1] && mX.mV[0] >= mZ.mV[2])
		{
			x = (float) (Math.sqrt(1 + mX.mV[0] - mY.mV[1] - mZ.mV[2]) / 2.0f);
			y = (mX.mV[1] + mY.mV[0]) / (4 * x);
			z = (mX.mV[2] + mZ.mV[0]) / (4 * x);
			w = (mZ.mV[1] - mY.mV[2]) / (4 * x);
		}
		else if (mY.mV[1] >= mZ.mV[2])
		{
			y = (float) (Math.sqrt(1 - mX.mV[0] + mY.mV[1] - mZ.mV[2]) / 2.0f);
			x = (mX.mV[1] + mY.mV[0]) / (4 * y);
			z = (mY.mV[2] + mZ.mV[1]) / (4 * y);
			w = (mX.mV[2] - mZ.mV[0]) / (4 * y);
		}
		else
		{
			z = (float) (Math.sqrt(1 - mX.mV[0] - mY.mV[1] + mZ.mV[2]) / 2.0f);
			x = (mX.mV[2] + mZ.mV[0]) / (4 * z);
			y = (mY.mV[2] + mZ.mV[1]) / (4 * z);
			w = (mY.mV[0] - mX.mV[1]) / (4 * z);
		}
		// q and -q are the same turn; w is kept non-negative as the trace form gives it.
		float sign = w < 0 ? -1 : 1;
		q.set(sign * x, sign * y, sign * z, sign * w);
		return q;
	}

	@Override
	public String toString()
	{
		return "mX : " + mX.toString() + ", mY : " + mY.toString() + ", mZ : "
				+ mZ.toString();
	}
}
