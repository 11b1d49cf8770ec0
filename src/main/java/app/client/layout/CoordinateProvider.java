package app.client.layout;

import com.magic.java.elemnts.Point;

/** Gives the reference coordinate of a laid-out content. */
public interface CoordinateProvider {
	Point getContentRefCoord(Point point);
}
