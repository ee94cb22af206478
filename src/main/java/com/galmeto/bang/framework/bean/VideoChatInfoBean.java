package com.galmeto.bang.framework.bean;

/**
 * One danmu line of a replay. The list that holds these is never filled, so no member is read.
 */
public class VideoChatInfoBean {
}
