package com.bm.entity;

/** TimeModel 的一个时间点。 */
public class PointsModel {
}
