/*
 * Gives read access to a triangle taken from a native polygon, copying its vertices and their
 * average into vectors the caller can supply.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglPolygon;
import com.sylerex.opengles.BglVertex;

public class BGLPolygon {
	static TLBGLFloatVector sTempVec = new TLBGLFloatVector();
	BglVertex[] vertices;
	private BGLFloatVector center;
	
	BGLPolygon (  BglPolygon polygon ) {
		vertices = polygon.m_Vertexs;
	}

	public BGLFloatVector getVertex( int index, BGLFloatVector vec ) {
		// Only indices 0 to 2 are read. For any other index, or with no vertices, vec is returned
		// as passed, which may be null.
		if (vertices != null && index >= 0 && index < 3) {
			if (vec == null) {
				vec = new BGLFloatVector();
			}
			vec.setAs( vertices[index].m_Vertex );
		}
		return vec;
	}
	public BGLFloatVector getCenter( BGLFloatVector vec ) {
		BGLFloatVector returnCenter = null;
		if (vertices != null) {
			
			// The centroid is computed once and cached, so later vertex changes do not show up.
			// For example, (0,0,0), (3,0,0) and (0,3,0) give (1,1,0).
			if (center == null) {
				center = new BGLFloatVector();
				BGLFloatVector tempVec = sTempVec.get();
				getVertex( 0, tempVec );
				center.setAs( tempVec );
				getVertex( 1, tempVec );
				center.add(tempVec);
				getVertex( 2, tempVec );
				center.add(tempVec).scale((1.0f/3));
			}
			if (vec == null) {
				vec = new BGLFloatVector();
			}
			vec.setAs( center );
			returnCenter = vec;
		}
		
		return returnCenter;
	}
}
