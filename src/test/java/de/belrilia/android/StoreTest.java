/*
 * Drives the app's store features end to end under Robolectric. Most tests first prime the static
 * calls on b with a product on sale, a purchase or a purchase history. Each then registers an
 * account on the test server and clicks through the coach teaser, the products page, the settings
 * or a deep link. It checks the screen, the local Products2 and ProductsPurchases tables, and what
 * the server recorded. The helpers share the account field, filled by register(), and the
 * inherited state, which restart() must refresh once the activity is recreated.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import app.api.BaseHandler;
import app.api.ProductStoreHandler;
import app.database.AppState;
import app.training.AppConfig;
import app.training.BuildVariant;
import app.ui.theme.IconName;

import backend.BackendServer;
import backend.FeedAnswers;
import backend.StoreAnswers;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerSettingsCode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import V.b;
import V.h_2;
import V.j_2;
import V.k_2;

/**
 * Prices, buying and restoring through the billing stand-in (which sells nothing until
 * a test's own call puts a product or purchase there), the subscription screen and voucher codes,
 * from the start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StoreTest extends AppTest {
    /**
     * Product id used both as the key for every call on b and as productId in the purchase JSON,
     * so the product on sale and the purchases refer to the same thing.
     */
    static final String MONTH = "de.belrilia.android.subscription.month";

    /**
     * Server-side record of the user that register() created; tests read its purchases, follows
     * and settings to see what the app sent.
     */
    BackendServer.Account account;

    /**
     * The calls on b are static and AppConfig's flags are static fields, so anything a test set
     * there would otherwise carry into the next test in the same JVM; each is reset before the
     * base teardown.
     */
    @After
    @Override
    public void stop() {
        b.setProduct(MONTH, null);
        b.setPurchase(MONTH, null);
        b.setHistory("subs", null);
        AppConfig.isTest = false;
        AppConfig.buildVariant = BuildVariant.live;
        super.stop();
    }

    /** Puts the one-month subscription on sale in the billing stand-in at the given price in euros. */
    static void sell(double euros) {
        // The price is scaled by a million and rounded to a long, so 4.99 gives 4990000; rounding
        // rather than a cast absorbs any binary error in the product.
        h_2 phase = new h_2();
        phase.a = Math.round(euros * 1000000);
        phase.b = "EUR";
        phase.c = 1;
        j_2 offer = new j_2();
        offer.a = "offer";
        // The offer carries this one phase and the product below carries this one offer; its type
        // "subs" matches the type later tests pass to b.setHistory.
        offer.b.a.add(phase);
        k_2 product = new k_2();
        product.c = MONTH;
        product.d = "subs";
        product.h = new ArrayList<>(List.of(offer));
        b.setProduct(MONTH, product);
    }

    /**
     * Builds the JSON that the Purchase and PurchaseHistoryRecord constructors parse, e.g.
     * {"productId":"…month","purchaseToken":"token-1","purchaseTime":<epoch ms>}; tests move the
     * time into the past to reach expiry and the grace period.
     */
    static String purchase(String token, ZonedDateTime time) {
        return "{\"productId\":\"" + MONTH + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":" + time.toInstant().toEpochMilli() + "}";
    }

    void register() {
        app.register("ann@example.org", "secret");
        // Takes the first account on the server, which at this point is only the one just
        // registered; accounts added afterwards, such as the referrer, leave this field alone.
        account = server.accounts.values().iterator().next();
    }

    /** Opens the coach tab's teaser on its products page. */
    void openProducts() {
        app.click("Coach");
        // Fails here, before Choose is pressed, if the coach tab shows something other than the
        // teaser.
        assertTrue(state.queue.peek() instanceof ContainerCoachTeaser);
        app.click("Choose");
    }

    /** Closes the app and opens it again, signed in. */
    void restart() {
        // The activity is destroyed and a new one started, so state is reassigned; the old
        // reference belongs to the destroyed activity.
        app.controller.pause().stop().destroy();
        app.start();
        state = app.activity.dialogManager;
    }

    /**
     * Looked up anew on each call, so after restart() it returns the new activity's handler; the
     * AssertionError turns a missing handler into a failure with a message rather than a
     * NullPointerException.
     */
    ProductStoreHandler store() {
        for (BaseHandler handler : (ArrayList<BaseHandler>) app.activity.lifecycleController.children) {
            if (handler instanceof ProductStoreHandler) {
                return (ProductStoreHandler) handler;
            }
        }
        throw new AssertionError("no ProductStoreHandler");
    }

    List<ContentValues> purchases() {
        return store().database.queryRows("ProductsPurchases", null, null, null);
    }

    void await(String text) {
        // Polls until the text is on screen, then idles so that whatever opened it has settled
        // before the caller reads texts().
        Backend.await(() -> app.find(text) != null);
        app.idle();
    }

    @Test
    public void pricesComeFromTheStoreOnceADayAndShowOnTheTeaser() {
        sell(4.99);
        register();
        openProducts();
        // Only the month product is on sale, so the yearly row reads n/a.
        assertTrue(app.texts().containsAll(List.of("1 months for €4.99", "€1.13 per week", "12 months for n/a")));
        // Within the day a new activation keeps the stored price.
        sell(5.99);
        restart();
        // After the restart the Products2 row still holds 4.99, although 5.99 is now on sale.
        assertEquals("4.99", store().database.queryRows("Products2", null, null, null).get(0).getAsString("price"));
    }

    @Test
    public void buyingFromTheUnpaidStoreFails() {
        sell(4.99);
        register();
        openProducts();
        // No purchase was set on b, so the store flow fails, and the app must then send nothing to
        // the server.
        app.click("1 months for €4.99");
        await("The store could not complete your purchase.");
        assertTrue(app.texts().contains("Purchase failed"));
        assertFalse(server.received.contains("RequestProductsPurchase"));
        assertFalse(store().hasActiveSubscription());
    }

    @Test
    public void aStorePurchaseIsReportedAndUnlocksTheCoach() throws JSONException {
        sell(4.99);
        // A purchase with token-1 is in place before the click, so buying completes and the app
        // reports it.
        b.setPurchase(MONTH, new Purchase(purchase("token-1", ZonedDateTime.now()), "signature"));
        register();
        openProducts();
        app.click("1 months for €4.99");
        Backend.await(() -> state.queue.peek() instanceof ContainerCoachPurchased);
        // The server stored the token as the purchase's Identifier, and locally ProductsPurchases
        // holds one row whose productId is 1.
        assertEquals("token-1", account.purchases.get(0).get("Identifier"));
        assertEquals(1, purchases().size());
        assertEquals(Integer.valueOf(1), purchases().get(0).getAsInteger("productId"));
        assertTrue(store().hasActiveSubscription());
    }

    @Test
    public void aPurchaseWithoutTheStoreIsRefused() {
        register();
        // Set after register() and before the products page opens, so the page shows the DEV
        // button clicked below; stop() resets both flags.
        AppConfig.isTest = true;
        AppConfig.buildVariant = BuildVariant.stage;
        openProducts();
        app.click("1 months for n/a");
        app.click("DEV: Purchase without store");
        await("Your purchase could not be confirmed by the server. Please try again later.");
        // The request does reach the server but is refused, so neither the server account nor the
        // local table records a purchase.
        assertTrue(server.received.contains("RequestProductsPurchase"));
        assertTrue(account.purchases.isEmpty());
        assertTrue(purchases().isEmpty());
        assertFalse(store().hasActiveSubscription());
    }

    @Test
    public void restoringFromTheUnpaidStoreFindsNothing() {
        // No history is set on b, so the restore finds nothing and no purchase request is sent.
        register();
        openProducts();
        app.click("Restore purchases");
        await("No purchases were found to restore.");
        assertFalse(server.received.contains("RequestProductsPurchase"));
    }

    @Test
    public void aRestoredPurchaseUnlocksTheCoachWithinTheGracePeriod() throws JSONException {
        // The month ended an hour ago: the grace period still lets the coach open.
        b.setHistory("subs", new ArrayList<>(List.of(new PurchaseHistoryRecord(purchase("token-2", ZonedDateTime.now().minusMonths(1).minusHours(1)), "signature"))));
        register();
        openProducts();
        app.click("Restore purchases");
        await("Your purchases have been restored.");
        assertEquals("token-2", account.purchases.get(0).get("Identifier"));
        assertTrue(store().hasActiveSubscription());
    }

    @Test
    public void aPurchaseLocksAgainAfterItsExpiryAndTheGracePeriod() throws JSONException {
        // Bought a month and 73 hours ago, against one hour in the previous test: the purchase is
        // still stored but not active, so the grace period lies between one and 73 hours.
        b.setHistory("subs", new ArrayList<>(List.of(new PurchaseHistoryRecord(purchase("token-3", ZonedDateTime.now().minusMonths(1).minusHours(73)), "signature"))));
        register();
        openProducts();
        app.click("Restore purchases");
        await("Your purchases have been restored.");
        assertEquals(1, purchases().size());
        assertFalse(store().hasActiveSubscription());
        // With the restore dialog dismissed, the coach tab falls back to the teaser because the
        // coach is locked again.
        app.click("OK");
        app.click("Coach");
        assertTrue(state.queue.peek() instanceof ContainerCoachTeaser);
    }

    @Test
    public void theSubscriptionScreenShowsTheBoughtSubscription() throws JSONException {
        sell(4.99);
        b.setPurchase(MONTH, new Purchase(purchase("token-4", ZonedDateTime.now()), "signature"));
        register();
        openProducts();
        app.click("1 months for €4.99");
        Backend.await(() -> state.queue.peek() instanceof ContainerCoachPurchased);
        // Back on the teaser, whose top bar opens the settings.
        app.back();
        app.click(AppHarness.glyph(IconName.gear));
        app.click("Subscription");
        assertTrue(app.texts().containsAll(List.of("Active", "Coach, one month", "Expires on", "€4.99", "Manage in store")));
    }

    /** Redeems Rita's code by link; ends on the dialog that offers to follow her. */
    BackendServer.Account redeemRitasCode() {
        register();
        BackendServer.Account referrer = new BackendServer.Account();
        referrer.id = ++server.lastId;
        referrer.mail = "rita@example.org";
        referrer.user.put("Name", "Rita");
        // The referrer's id comes from ++lastId so it cannot clash with the registered account's;
        // the next statement maps the code RITA10 to that id in the server's StoreAnswers.
        server.accounts.put("referrer", referrer);
        ((StoreAnswers) server.areas.stream().filter(each -> each instanceof StoreAnswers).findFirst().get()).codes.put("RITA10", referrer.id);
        // The link arrives between pause and resume as a new VIEW intent, as when a link opens the
        // running app.
        app.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("belrilia://code?3eca5067=RITA10"))).resume();
        await("Your code has been redeemed. Do you want to follow Rita?");
        assertTrue(app.texts().containsAll(List.of("No", "Yes", "Show profile")));
        return referrer;
    }

    @Test
    public void aVoucherCodeByLinkIsRedeemedAndItsReferrerFollowed() throws Exception {
        BackendServer.Account referrer = redeemRitasCode();
        // Rita's profile is public.
        ((FeedAnswers) server.answererOf("RequestFeeds")).privacy.put(referrer.id, false);
        app.click("Yes");
        // Pressing Yes makes the app follow the referrer on the server, which the account's
        // follows show.
        Backend.await(() -> account.follows.contains(referrer.id));
    }

    @Test
    public void theCodesDialogShowsTheReferrersProfile() {
        redeemRitasCode();
        app.click("Show profile");
        await("Rita");
    }

    @Test
    public void anEmptyCodeIsNotSentAndAnUnknownOneIsRefused() {
        register();
        // The server's settings (set on another device) enable the code row; the app reads them
        // when it is opened again.
        account.settings.put("b", "1");
        restart();
        // The code row depends on this override, so the test waits for it before opening the
        // settings.
        Backend.await(() -> "1".equals(state.cache.overrides.get("b")));
        app.click(AppHarness.glyph(IconName.gear));
        app.click("Redeem code");
        assertTrue(state.queue.peek() instanceof ContainerSettingsCode);
        // Pressed with the field still empty, so no RequestProductsCode may be sent.
        app.click("Redeem");
        assertFalse(server.received.contains("RequestProductsCode"));
        app.type("Code", "NOPE");
        // NOPE is not among the server's codes, so the server refuses it.
        app.click("Redeem");
        await("The code NOPE is not valid.");
    }
}
