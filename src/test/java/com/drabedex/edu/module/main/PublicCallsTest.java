/*
 * Robolectric tests of shared calls run against the stub server: signing out, clearing the stored
 * login, paging fragments with FragmentPageAdapter, loading images with each transformation, and
 * parsing JSON lists. Server answers arrive through the main looper. So each test that waits on a
 * callback drives the looper with idleUntil from the base class until the value it checks is set.
 */
package com.drabedex.edu.module.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.edu.module.main.adapter.FragmentPageAdapter;
import com.drabedex.edu.module.main.api.ThinkTrainApi;
import com.drabedex.edu.module.main.model.LoginCodeEntity;
import com.drabedex.edu.module.main.model.ProductEntity;
import com.drabedex.edu.module.main.navigation.DbHelper;
import com.drabedex.module.common.base.RequestCallback;
import com.drabedex.module.common.glide.GlideImageLoader;
import com.drabedex.module.common.http.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends AppTestSupport {

    @Test
    public void logoutEndsTheToken() throws Exception {
        final LoginCodeEntity user = login("13800000004");
        final String[] answer = new String[1];
        // The order check runs inside the logout callback, so it runs only after the server has
        // ended the token. The same token must then be refused.
        ThinkTrainApi.logout(user.getToken(), user.getUser_id(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ThinkTrainApi.checkOrder(user.getToken(), user.getUser_id(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        answer[0] = "still signed in";
                    }

                    @Override
                    public void onError(String message) {
                        answer[0] = message;
                    }
                });
            }
        });
        idleUntil(() -> answer[0] != null);
        // The refusal arrives through onError, and the test compares the whole message.
        assertEquals("-2:登录已失效，请重新登录", answer[0]);
    }

    @Test
    public void clearUserDataForgetsTheLogin() throws Exception {
        // The user signs in first, so there is a stored login to clear.
        login("13800000004");
        DbHelper.clearUserData();
        assertNull(DbHelper.getLoginCode());
    }

    /**
     * A minimal page whose view is a bare TextView, which is enough for the pager to attach.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    @Test
    public void fragmentPagesShowInTheViewPager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<Fragment> pages = Arrays.<Fragment>asList(new Page(), new Page());
        final FragmentPageAdapter adapter = new FragmentPageAdapter(activity.getSupportFragmentManager(), pager, pages, new String[]{"一", "二"});
        final int[] selected = {-1};
        adapter.setPageChangeListener(adapter.new PageChangeListener() {
            @Override
            public void onPageSelected2(int position) {
                selected[0] = position;
            }
        });
        // ViewPager creates and attaches its pages while measuring, so this exact 480x800 measure
        // is what puts the page views into the pager. With the default limit of one page off
        // screen, both pages are created.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertSame(pager, pages.get(0).getView().getParent());
        assertSame(pager, pages.get(1).getView().getParent());
        assertEquals("二", adapter.getPageTitle(1));

        pager.setCurrentItem(1);
        // This is checked right after setCurrentItem with no idling, so the selection must be
        // reported synchronously.
        assertEquals(1, selected[0]);
        assertEquals(1, adapter.getCurrentPosition());
    }

    @Test
    public void imageLoadersApplyTheirTransformations() throws Exception {
        final ImageView crop = sized(), fit = sized();
        GlideImageLoader.loadTransformedImage(server.baseUrl() + "static/red.png", 0, crop);
        GlideImageLoader.loadTransformedImageVariant(server.baseUrl() + "static/blue.png", 0, fit);
        // Both loads finish asynchronously, so the wait ends only when each view holds a bitmap
        // drawable.
        idleUntil(() -> crop.getDrawable() instanceof BitmapDrawable && fit.getDrawable() instanceof BitmapDrawable);
        // a 16x16 image in a 100x50 view: cropped to fill it, or fitted inside it
        assertEquals("100x50", size(crop));
        // Fitting scales by the smaller ratio, min(100/16, 50/16) = 3.125, which gives 50x50. The
        // crop uses the larger ratio, 6.25, which gives 100x100 cut down to 100x50.
        assertEquals("50x50", size(fit));
    }

    private static String size(ImageView view) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static ImageView sized() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The fixed 100x50 layout params give the loader a target size even though the view is
        // never laid out.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        return view;
    }

    @Test
    public void jsonListsAndArraysParse() {
        // Prices are JSON strings, and the test expects the same text back, such as "9.90".
        String json = "[{\"id\":1,\"price\":\"68.00\"},{\"id\":2,\"price\":\"9.90\"}]";
        List<ProductEntity> list = JsonUtils.parseList(json, ProductEntity.class);
        // parseArray takes the array class rather than the element class, yet both calls must
        // yield the same two entries.
        List<ProductEntity> array = JsonUtils.parseArray(json, ProductEntity[].class);
        assertEquals(2, list.size());
        assertEquals("9.90", list.get(1).getPrice());
        assertEquals(2, array.get(1).getId());
    }
}
