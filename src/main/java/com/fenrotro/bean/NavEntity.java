/*
 * Holds one navigation entry as plain fields, each with a getter and setter. Most are strings: an
 * id, name, hint and image values, class and group labels, a group title, a web URL and several
 * remark slots. b_sel alone is a boxed Integer. There is no logic beyond toString, which shows
 * only id and name.
 */
package com.fenrotro.bean;

/**
 * NavEntity.java<br>
 * 实体类（实体 Bean）
 */
public class NavEntity{
	
	private String id;
    private String name;
    /**
     * Boxed, so it can be null; unboxing a null b_sel into an int throws NullPointerException, so
     * check for null or compare with equals.
     */
    private Integer b_sel;
    
    private String hint;
    private String img_nav;
    private String img_hint;
    
    private String nav_class;
    private String nav_group;
    private String group_title;
    private String web_url;
    private String nav_rem;
    
    private String nav_remone;
    private String nav_remtwo;
    private String nav_remthree;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getImg_nav() {
		return img_nav;
	}

	public void setImg_nav(String img_nav) {
		this.img_nav = img_nav;
	}

	public String getImg_hint() {
		return img_hint;
	}

	public void setImg_hint(String img_hint) {
		this.img_hint = img_hint;
	}

	
	public String getNav_class() {
		return nav_class;
	}

	public void setNav_class(String nav_class) {
		this.nav_class = nav_class;
	}

	public String getNav_group() {
		return nav_group;
	}

	public void setNav_group(String nav_group) {
		this.nav_group = nav_group;
	}

	public String getGroup_title() {
		return group_title;
	}

	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getNav_rem() {
		return nav_rem;
	}

	public void setNav_rem(String nav_rem) {
		this.nav_rem = nav_rem;
	}

	public String getNav_remone() {
		return nav_remone;
	}

	public void setNav_remone(String nav_remone) {
		this.nav_remone = nav_remone;
	}

	public String getNav_remtwo() {
		return nav_remtwo;
	}

	public void setNav_remtwo(String nav_remtwo) {
		this.nav_remtwo = nav_remtwo;
	}

	public String getNav_remthree() {
		return nav_remthree;
	}

	public void setNav_remthree(String nav_remthree) {
		this.nav_remthree = nav_remthree;
	}

	public Integer getB_sel() {
		return b_sel;
	}

	public void setB_sel(Integer b_sel) {
		this.b_sel = b_sel;
	}

	@Override
	public String toString() {
		// A null field prints as "null": id "7" with name null gives NavEntity [id=7, name=null].
		return "NavEntity [id=" + id + ", name=" + name + "]";
	}
	
}
