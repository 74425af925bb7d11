package com.minofen.appbasemodule.utils;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Uses screen coordinates where y grows downward, so FIRST lies right of and above the center.
 */
public class QuadrantAngel {
    Point centerPoint;

    public void setCenterPoint(Point pot) {
        this.centerPoint = pot;
    }

    public Point getCenterPoint() {
        return this.centerPoint;
    }

    public double getAngleBaseX_AXIS(Point target) {
        double angel = 0.0;

        angel = this.getAngle(target);
        Area area = this.getPointArea(target);
        switch (area) {
        case FIRST:
            break;
        case TWO:
            angel = 180 - angel;
            break;
        case THREE:
            angel = angel - 180;
            break;
        case FOUR:
            angel = 360.0 - angel;
            break;
        }

        return angel;
    }

    /**
     * Base angle minus the atan of the offsets. For example, the offset (10, -10) is in FIRST:
     * atan(10/10) is 45, and 90 - 45 gives 45. CENTER gives 0.
     */
    public double getAngle(Point target) {
        double angel = 0.0;
        double dx = Math.abs(target.x - this.centerPoint.x);
        double dy = Math.abs(target.y - this.centerPoint.y);

        Area area = this.getPointArea(target);
        if(area == Area.FIRST || area == Area.THREE){
            angel = Math.toDegrees(Math.atan(dx / dy));
        }
        
        if (area == Area.TWO || area == Area.FOUR) {
            angel = Math.toDegrees(Math.atan(dy / dx));
        }

        angel = area.getBaseAngle() - angel;

        return angel;
    }

    /**
     * Points on an axis go to exactly one area; only the center point itself returns CENTER.
     */
    public Area getPointArea(Point target) {
        if (target.x >= this.centerPoint.x && target.y < this.centerPoint.y) {
            return Area.FIRST;
        } else if (target.x > this.centerPoint.x && target.y >= this.centerPoint.y) {
            return Area.FOUR;

        } else if (target.x < this.centerPoint.x && target.y <= this.centerPoint.y) {
            return Area.TWO;

        } else if (target.x <= this.centerPoint.x && target.y > this.centerPoint.y) {
            return Area.THREE;
        }
        return Area.CENTER;
    }

    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    public static double getDistanceWithCenterPoint(PointF point1, PointF point2) {
        double dx = Math.abs(point1.x - point2.x);
        double dy = Math.abs(point1.y - point2.y);
        return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

    public enum Area {
        FIRST(90), TWO(180), THREE(270), FOUR(360), CENTER(0);

        private int baseAngle;

        private Area(int baseAngle) {
            this.baseAngle = baseAngle;
        }

        public int getBaseAngle() {
            return this.baseAngle;
        }
    }
}
