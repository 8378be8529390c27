package com.prisario.videoplayer.view;

class MathUtils {
	/**
	 * 点是否在圆内
	 * @param x 点的x
	 * @param y 点的y
	 * @param r 点的半径
	 * @param dstx 圆的x
	 * @param dsty 圆的y
	 */
	public static boolean isInRound(double x, double y, double r, double dstx, double dsty) {
		// Strict comparison of squared distances, so a point exactly on the circle's edge counts
		// as outside; squaring avoids a square root.
		return ((x - dstx)*(x - dstx) + (y - dsty)*(y - dsty)) < (r * r);
	}
	
	/**
	 * 点是否在线附近
	 * @param dst 点
	 * @param start 线的起始点
	 * @param dstx 线的终点x
	 * @param dsty 线的终点y
	 * @param r 点容许的浮动
	 */
	public static boolean isInAcross(Point dst,Point start,double dstx, double dsty,double r){
		if(start == null){
			return false;
		}
		// Rejects the point unless it lies strictly between start and end on at least one axis,
		// which assumes the end has the larger x or y.
		if(!((dst.x > start.x && dst.x < dstx) || (dst.y > start.y && dst.y < dsty))){
			return false;
		}
		double a = distance(start.x, start.y, dstx, dsty);
		double b = distance(dst.x, dst.y, start.x, start.y);
		// A point at least as far from start as the line is long is treated as past the segment.
		if(a <= b){
			return false;
		}
		double c = distance(dst.x, dst.y, dstx, dsty);
		// Heron's formula gives the triangle area; height over base a is the point's distance to
		// the line. Example: sides 5, 3, 4 give p=6, s=6, w1=2.4.
		double p = (a+b+c)/2;
		double s = Math.sqrt(p*(p-a)*(p-b)*(p-c));
		double w1 = 2*s/a;
		// Returns true when the computed distance is within r.
		return w1 < r;
	}

	/**
	 * 两点距离
	 */
	public static double distance(double x, double y, double dstx, double dsty) {
		return Math.sqrt((x - dstx)*(x - dstx) + (y - dsty)*(y - dsty));
	}
}
