/*
 * Checks the About screen: on start its WebView has loaded the screen's url with the progress bar
 * showing, a followed link is loaded in the same WebView, and finishing a page hides the bar.
 */
package org.pridefen.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class AboutVKSActivityTest extends AppTest {
    @Test
    public void loadsTheAboutPageKeepsLinksInsideAndHidesProgressWhenLoaded() {
        AboutVKSActivity about = Robolectric.buildActivity(AboutVKSActivity.class).setup().get();
        WebView web = about.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(about.url, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, about.findViewById(R.id.progressBar).getVisibility());

        // The client returning true means it handled the link itself by loading it into the view,
        // as the next assertion shows.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.maker.example/team.html"));
        assertEquals("http://www.maker.example/team.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, "http://www.maker.example/team.html");
        assertEquals(View.GONE, about.findViewById(R.id.progressBar).getVisibility());
    }
}
