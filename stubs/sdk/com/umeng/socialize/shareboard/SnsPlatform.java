package com.umeng.socialize.shareboard;

/**
 * Stand-in for the UMeng share SDK's SnsPlatform, which no registry serves: the board item handed
 * to ShareBoardlistener. The app reads nothing from it.
 */
public class SnsPlatform {
}
