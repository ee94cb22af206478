/*
 * Empty subclass of BaseBean that adds nothing; RoomAttentionMsg, RoomUserMsg and RoomMember
 * extend it.
 */
package com.galmeto.bang.framework.bean;

public class BaseUserBean extends BaseBean {
}
