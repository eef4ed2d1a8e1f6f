/*
 * A network request typed to BookSearchAssociative; its URLs come from the account store's server
 * list under a fixed key, with the suggest parameter built from the current keyword.
 */
package com.norveza.search2;

import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.common.NorvezaUrls;

public class SuggestRequest extends BaseRequest<BookSearchAssociative> {

    private String keyword = "";

    /**
     * Must be set before the request builds its URLs; the keyword starts out empty.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getServerUrls("shenma", NorvezaUrls.buildSuggestParam(keyword));
    }

    @Override
    protected int getMethod() {
        return 0;
    }
}
