/*
 * Serializable wrapper around a list of ArticleInfo items; the setter stores the caller's list
 * reference as is.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleInfoListData implements Serializable{

	private List<ArticleInfo> article_list;

	public List<ArticleInfo> getArticle_list() {
		return article_list;
	}

	public void setArticle_list(List<ArticleInfo> article_list) {
		this.article_list = article_list;
	}
	
}
