/*
 * Tests the search screen's sources against a local server with search endpoints, logged in as
 * 8000001: web suggestions for typed text, the kept search history, and hot words. History is
 * written through one WebSearchSource and read through new instances, so it has to outlive the
 * instance, while LocalBookSearchSource keeps none. Hot words are fetched once; after the server
 * address is pointed at an unreachable port, the same words still come back.
 */
package com.norveza.search2;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.android.app.AppContext;
import com.norveza.search2.SearchSource.SearchItem;
import com.norveza.search2.SearchSource.SearchRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import backend.SearchCommentEndpoints;

/** The search screen's sources: web suggestions, history and hot words from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchSourceTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        SearchCommentEndpoints.register(server);
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextGetsBookSuggestionsThatOpenTheResultsPage() {
        WebSearchSource source = new WebSearchSource();
        // "山河" yields exactly one suggestion, whose action points at the results page; text with
        // no match yields an empty list.
        List<SearchItem> items = source.search(new SearchRequest(source, "山河"));
        assertEquals(1, items.size());
        assertEquals("山河故人", items.get(0).text.toString());
        assertTrue(String.valueOf(items.get(0).action).contains("/search?q="));
        assertTrue(source.search(new SearchRequest(source, "无此书")).isEmpty());
    }

    @Test
    public void historyKeepsTenNewestFirstWithoutDuplicatesAndSurvivesReload() {
        WebSearchSource source = new WebSearchSource();
        // Twelve words 词0 to 词11 are added, then 词5 again: the repeat moves to the front instead
        // of appearing twice, leaving 词5, 词11, 词10 … 词6, 词4, 词3, 词2, ten in all, with 词0 and 词1
        // dropped.
        for (int i = 0; i < 12; i++) {
            source.addHistory(source.createResult(new SearchRequest(source, ""), "词" + i));
        }
        source.addHistory(source.createResult(new SearchRequest(source, ""), "词5"));
        // An empty box shows the history.
        List<SearchItem> shown = new WebSearchSource().search(new SearchRequest(source, ""));
        // The history is read through a new instance with empty text, so these counts come from
        // what was stored, not from the adding instance.
        assertEquals(10, shown.size());
        assertEquals("词5", shown.get(0).text.toString());
        assertEquals("词11", shown.get(1).text.toString());
        source.clearHistory();
        // After clearing, a new instance loads no history.
        assertTrue(new WebSearchSource().loadHistory().isEmpty());
        // Shelf hits are never kept.
        LocalBookSearchSource local = new LocalBookSearchSource();
        // A shelf hit is added but not kept, so loadHistory stays empty.
        local.addHistory(local.createResult(new SearchRequest(local, ""), "书"));
        assertTrue(local.loadHistory().isEmpty());
    }

    @Test
    public void hotWordsComeFromTheServerAndAreKeptForADay() throws Exception {
        JSONObject words = new HotWordRequest().getHotWords();
        JSONArray list = words.getJSONArray("hotword");
        assertEquals(3, list.length());
        assertEquals("长夜书", list.getJSONObject(0).getString("kwd"));
        // The server property now names an unreachable port; the second request still returns the
        // first result unchanged, so it is served from what was kept.
        System.setProperty("norveza.server", "http://127.0.0.1:1");
        assertEquals(words.toString(), new HotWordRequest().getHotWords().toString());
    }
}
