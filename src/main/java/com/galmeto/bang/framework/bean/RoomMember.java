/*
 * Room member record whose public fields are changed in place. equals and hashCode rest only on
 * originalId, so hash sets and List.contains treat two members with the same originalId as one
 * even when their other fields differ. Because of the getClass check, a subclass instance is never
 * equal to a plain RoomMember.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;

public class RoomMember extends BaseUserBean {
	private static final long serialVersionUID = 1L;

	public long originalId;

	public boolean isOnLive;

	public int liveState = -1;

	public int sortIndex;

	public int platform;

	public int identity;

	public int isRoomAdmin;

	public ArrayList<Integer> topList;

	public boolean isByChoiceSend;

	public RoomMember() {
		super();
	}

	// Two members are equal when they have the same originalId.
	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;
		if (o == null)
			return false;
		if (this.getClass() != o.getClass())
			return false;
		RoomMember other = (RoomMember) o;

		return originalId == other.originalId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, consistent with
		// equals; e.g. originalId 0x100000002 gives 1 ^ 2 = 3.
		return (int) (originalId ^ (originalId >>> 32));
	}

	@Override
	public String toString() {
		return "RoomMember{" +
				"originalId=" + originalId +
				", isOnLive=" + isOnLive +
				", liveState=" + liveState +
				", sortIndex=" + sortIndex +
				", platform=" + platform +
				", identity=" + identity +
				", isRoomAdmin=" + isRoomAdmin +
				", topList=" + topList +
				", isByChoiceSend=" + isByChoiceSend +
				'}';
	}

	public void setisRoomAdmin(int isRoomAdmin) {
		this.isRoomAdmin = isRoomAdmin;
	}
}
