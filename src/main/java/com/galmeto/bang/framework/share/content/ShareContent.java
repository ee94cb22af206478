/*
 * A plain holder for what a caller wants to share: a room id, channel, source, image, text,
 * description, link and type code. ShareHelper reads type 1 as a link share and type 2 as a local
 * image whose file path is held in imageUrl. buildContent makes a per-platform copy of it from the
 * id, channel, source, image and type.
 */
package com.galmeto.bang.framework.share.content;

public class ShareContent {

	private long id;
	private String channel;
	private String source;
	private String imageUrl;
	private String text;
	private String description;
	private String url;
	private int type;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
