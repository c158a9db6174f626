/*
 * Data holder for a search response: the shared head plus a body whose news list reuses
 * NewsModel's BaseNews type, so search results are handled like other news items.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class SearchNewsModel {
    private BaseResponseHead head;
    private SearchNewsBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public SearchNewsBody getBody() {
        return body;
    }

    public void setBody(SearchNewsBody body) {
        this.body = body;
    }

    public class SearchNewsBody {
        public List<NewsModel.NewsBody.BaseNews> news;
    }
}
