/*
 * Loads a product catalog from a bundled JSON asset and keeps store prices, purchase records and
 * the purchase dialogs in step with it. A price query runs on activation at most once per 86400
 * seconds. A purchase or restore starts from a coach teaser action and runs through BillingFlow,
 * which reports back through handleStoreResult. Store receipts found there are queued to the
 * server as a RequestProductsPurchase, and the server's answer returns through onRequestSuccess.
 * The three BillingFlow fields tell by identity which flow a callback belongs to, and
 * onItemChanged and onItemUpdated create and release the screen actions that confirmChange later
 * checks.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.core.Action;
import app.billing.core.BillingFlow;
import app.billing.core.ProductPriceInfo;
import app.billing.core.PurchaseRecord;
import app.billing.core.StoreListener;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.BusyState;
import app.model.Message;
import app.model.ObservableList;
import app.model.SettingsStore;
import app.model.TrainingSession;
import app.model.UserState;
import app.model.Version;
import app.request.RequestQueue;
import app.util.Strings;
import app.training.AppConfig;
import app.training.BuildVariant;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerProduct;
import de.belrilia.android.valueObjects.ContainerSettingsCode;
import de.belrilia.android.valueObjects.ContainerSettingsSubscription;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestProducts;
import de.belrilia.android.valueObjects.RequestProductsCode;
import de.belrilia.android.valueObjects.RequestProductsPurchase;
import de.belrilia.android.valueObjects.RequestProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance keeps the catalog collections and the in-flight flow fields, and it is the listener
 * for store results, appModel events, dialogs and actions.
 */
public final class ProductStoreHandler extends BaseHandler implements StoreListener{

    /**
     * The list keeps asset order, and the two maps index the same ContainerProduct objects, so
     * price or expiry written through a map shows in the list too. When two entries share an id or
     * identifier, both stay in the list but the later one wins in the map.
     */
    public final ArrayList products = new ArrayList<>();
    public final HashMap productsById = new HashMap<>();
    public final HashMap productsByIdentifier = new HashMap<>();

    /*
     * State
     */
    public BillingFlow productsRequest;
    /**
     * These two fields are compared by reference in handleStoreResult to tell a restore result
     * from a purchase result, and both are cleared as soon as either one reports.
     */
    public BillingFlow restoreRequest;
    public BillingFlow purchaseRequest;
    /**
     * Kept so onDialog can recognise a button press on this dialog, which may carry the dev-only
     * purchase payload.
     */
    public DialogText purchaseFailedDialog;
    /**
     * Kept so onDialog can recognise the referrer dialog and read the referrer stored in its data.
     */
    public DialogText codeSucceededDialog;

    /**
     * Each asset entry is read field by field through getMapValue with the expected type and
     * registered in all three collections before any other method runs.
     */
    public ProductStoreHandler(MainController context, AppState appModel, DatabaseHelper db, Context androidApp){
        super(context, appModel, db, androidApp);

        List<Map> productList = (List<Map>) loadJsonAsset("products");
        for(Map productItem : productList){
            ContainerProduct product = new ContainerProduct();
            product.id = (Integer) getMapValue(productItem, "id", Integer.class);
            product.identifier = (String) getMapValue(productItem, "identifier", String.class);
            product.title = (String) getMapValue(productItem, "title", String.class);
            product.duration = (Integer) getMapValue(productItem, "duration", Integer.class);
            // isLive is unboxed when the teaser list is built, so a product with a duration needs
            // this field in the asset or that filter throws NullPointerException.
            product.isPartner = (Boolean) getMapValue(productItem, "isPartner", Boolean.class);
            product.isLive = (Boolean) getMapValue(productItem, "isLive", Boolean.class);
            products.add(product);
            productsById.put(product.id, product);
            productsByIdentifier.put(product.identifier, product);
        }
    }

    @Override
    public final void destroy(){
        // The listener is removed before the flows are torn down, and each flow field is nulled
        // after destroy so that later identity checks against it cannot match.
        appModel.removeListener(this);
        if(productsRequest != null){
            productsRequest.destroy();
            productsRequest = null;
        }
        if(restoreRequest != null){
            restoreRequest.destroy();
            restoreRequest = null;
        }
        if(purchaseRequest != null){
            purchaseRequest.destroy();
            purchaseRequest = null;
        }
        super.destroy();
    }

    @Override
    public final void register(){
        super.register();
        // Subscribes to appModel after the base registration, and destroy removes the same
        // subscription.
        appModel.addListener(this);
    }

    /**
     * A products response makes the local ProductsPurchases table mirror the server's list. A
     * purchase request then shows a success or failure dialog, and a code request shows the code
     * dialog, which may carry a referrer.
     */
    @Override
    public final void onRequestSuccess(ObservableList container, RequestBase requestWrapper){
        // Only requests from appModel.responses and only the three product request kinds are handled.
        // The request is removed from its container before processing.
        if(container != appModel.responses){
            return;
        }
        if(
                !(requestWrapper instanceof RequestProducts) && 
                !(requestWrapper instanceof RequestProductsPurchase) && 
                !(requestWrapper instanceof RequestProductsCode)
        ){
            return;
        }
        container.remove(requestWrapper);
        if(requestWrapper.response instanceof RequestProducts.ResponseProducts){
            final RequestProducts.ResponseProducts responseData = (RequestProducts.ResponseProducts) requestWrapper.response;
            // The table is cleared before the rows are written, so rows the server no longer lists
            // are dropped. A null Purchases list leaves the table empty once committed.
            database.beginTransaction();
            database.clearTable("ProductsPurchases");
            if((ArrayList) responseData.getValue("Purchases") != null){
                for(Object purchaseItem : (ArrayList) responseData.getValue("Purchases")){
                    RequestProducts.Purchase product = (RequestProducts.Purchase) purchaseItem;
                    ContentValues item = new ContentValues();
                    item.put("productId", (String) product.getValue("ProductId"));
                    // Timestamp and ExpiresOn are stored in seconds, which is why onItemChanged
                    // multiplies them by 1000 when building Date values.
                    item.put("timestamp", product.getLong("Timestamp"));
                    item.put("expiresOn", product.getLong("ExpiresOn"));
                    item.put("isWithCode", product.getBoolean("IsWithCode"));
                    database.upsert("ProductsPurchases", item, null);
                }
            }
            database.commitTransaction();
        }
        if(requestWrapper instanceof RequestProductsPurchase){
            boolean isCoachTeaser = false;
            final RequestProductsPurchase request = (RequestProductsPurchase)requestWrapper;
            // A request with neither IsBuy nor IsRestore set gets no dialog here and only has its
            // purchase rows refreshed above.
            if(request.getBoolean("IsBuy") || request.getBoolean("IsRestore")){
                // Clears the busy state set when the request was queued in handleStoreResult,
                // whatever the status code.
                appModel.setBusyState(null);
                if(request.statusCode == 0){
                    // Read before navigation.onStart executes, so the check sees the queue head as
                    // it was when the response arrived.
                    isCoachTeaser = appModel.queue.peek() instanceof ContainerCoachTeaser;
                    appModel.navigation.onStart.execute();
                    if(request.getBoolean("IsBuy")){
                        // On a teaser screen the buy success dialog is skipped, and the branch
                        // further down performs onStop with a ContainerCoachPurchased item
                        // instead.
                        if(!isCoachTeaser){
                            appModel.setDialog(new DialogText(
                                    Strings.get(R.string.product_buy_succeeded_dialog_title), Strings.get(R.string.product_buy_succeeded_dialog_text)
                            ));
                        }
                    }else if(request.getBoolean("IsRestore")){
                        appModel.setDialog(new DialogText(
                                Strings.get(R.string.product_restore_succeeded_dialog_title), Strings.get(R.string.product_restore_succeeded_dialog_text)
                        ));
                    }
                    if(request.getBoolean("IsBuy") && isCoachTeaser){
                        final Action action = appModel.navigation.onStop;
                        ContainerCoachPurchased item1 = new ContainerCoachPurchased();
                        // Other handlers are notified of the new item before the navigation action
                        // receives it.
                        notifyHandlers(item1);
                        action.perform(item1, false);
                    }
                }else if(request.statusCode != 0){
                    if(request.getBoolean("IsBuy")){
                        appModel.setDialog(new DialogText(
                                Strings.get(R.string.product_buy_failed_server_dialog_title), Strings.get(R.string.product_buy_failed_server_dialog_text)
                        ));
                    }else{
                        appModel.setDialog(new DialogText(
                                Strings.get(R.string.product_restore_failed_server_dialog_title), Strings.get(R.string.product_restore_failed_server_dialog_text)
                        ));
                    }
                }
            }
        }else if(requestWrapper instanceof RequestProductsCode){
            // A response of any other type ends here with no dialog.
            if(requestWrapper.response instanceof RequestProductsCode.ResponseProductsCode){
                final RequestProductsCode.ResponseProductsCode responseData = (RequestProductsCode.ResponseProductsCode) requestWrapper.response;
                appModel.navigation.onStart.execute();
                // The default form has a single OK button, and this handler is the dialog listener
                // so that onDialog receives the press.
                codeSucceededDialog = new DialogText(
                        Strings.get(R.string.settings_code_succeeded_dialog_title),
                        Strings.get(R.string.settings_code_succeeded_dialog_text),
                        new Message[]{
                                new Message(Strings.get(R.string.ok), true)
                        },
                        this
                );
                // With a referrer the text and buttons are replaced. The yes button carries
                // payload 2 and the profile button payload 1, which onDialog maps to followAction
                // and profileAction, while the no button has no payload and only closes the
                // dialog.
                if((RequestProfile.ResponseProfile) responseData.getValue("Referrer") != null){
                    codeSucceededDialog.title = String.format(
                            Strings.get(R.string.settings_code_succeeded_dialog_text_referrer), 
                            ((RequestProfile.ResponseProfile) responseData.getValue("Referrer")).getName() != null
                                    ? ((RequestProfile.ResponseProfile) responseData.getValue("Referrer")).getName() : ""
                    );
                    codeSucceededDialog.messages = new Message[]{
                            new Message(Strings.get(R.string.settings_code_succeeded_dialog_button_no)), 
                            new Message(Strings.get(R.string.settings_code_succeeded_dialog_button_yes), true, 2), 
                            new Message(Strings.get(R.string.settings_code_succeeded_dialog_button_profile), false, 1)
                    };
                    // The referrer object rides on the dialog so that onDialog can read its Id
                    // after the press.
                    codeSucceededDialog.data = (RequestProfile.ResponseProfile) responseData.getValue("Referrer");
                }
                appModel.setDialog(codeSucceededDialog);
            }
        }
    }

    /**
     * Bridges the untyped listener call, and an argument that is not a RequestBase throws
     * ClassCastException here.
     */
    @Override
    public final void onRequestSuccess(ObservableList container, Object request1){
        onRequestSuccess(container, (RequestBase) request1);
    }

    /**
     * Refreshes store prices when they are older than a day, then makes sure a products request,
     * or a purchase request that replaces it, is queued.
     */
    @Override
    public final void onStateActive(){
        // A non-null productsRequest means a price query is already running, and an empty catalog
        // never starts one.
        if(productsRequest == null && products.size() > 0){
            // Key n holds the time of the last successful price query in epoch seconds. With a
            // stored 1000, a current time of 90000 gives 89000, which is above 86400, so the query
            // runs, while 80000 gives 79000 and it is skipped. A non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            final String value = (String) appModel.cache.overrides.get("n");
            final Long timeStamp = value != null ? Long.valueOf(value) : null;
            if(
                    timeStamp == null ||
                    new Date().getTime() / 1000 - timeStamp > 86400
            ){
                // Every catalog identifier is queried, whether or not the product is live.
                ArrayList<String> identifiers = new ArrayList<String>();
                for(Object productItem : products){
                    identifiers.add(((ContainerProduct)productItem).identifier);
                }
                // Query the store prices of all known products
                productsRequest = new BillingFlow(context, this);
                if(!productsRequest.inProgress){
                    productsRequest.state = 2;
                    productsRequest.inProgress = true;
                    productsRequest.productIds = identifiers;
                    productsRequest.billingClient.start(productsRequest);
                }
            }
        }
        // A queued purchase request also counts, so no extra products request is added while a
        // purchase submission is pending.
        boolean found = false;
        for(Object item : appModel.requests){
            if(item instanceof RequestProducts || item instanceof RequestProductsPurchase){
                found = true;
                break;
            }
        }
        if(!found){
            appModel.requests.add(new RequestProducts());
        }
    }

    /**
     * Receives the outcome of a BillingFlow. A price query result stores prices, and a purchase or
     * restore result either shows a store failure dialog or forwards the receipts to the server.
     */
    public final void handleStoreResult(final BillingFlow handler, final RequestQueue requestData2){
        if(Looper.myLooper() != Looper.getMainLooper()){
            // Posts the same arguments to the main looper and returns, so the work below runs only
            // when already on the main thread.
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this, handler, requestData2, 3));
            return;
        }
        // These early returns come before handler.destroy and before the flow fields are cleared,
        // so the fields stay set.
        if(this.controller == null){
            return;
        }
        if(!appModel.sessionState.authenticated){
            return;
        }
        // The developer toast appears only in test builds, for status 3 with an error text.
        if(AppConfig.isTest && requestData2.status == 3){
            final String errorText = (String) requestData2.errorMessage;
            if(errorText != null){                
                Toast.makeText(context, "DEV: Error handling InApp purchases:\n\n" + errorText, Toast.LENGTH_SHORT).show();
            }
        }
        // The flow is destroyed before matching, and matching by reference is not affected by
        // destroy.
        handler.destroy();
        if(handler == productsRequest){
            productsRequest = null;
            /*
             * Save timestamp if no error occurred
             */
            if(requestData2.status == 1){
                appModel.cache.source.perform(SettingsStore.singleEntry("n", Long.toString(new Date().getTime() / 1000)), false);
            }
            /*
             * Save products to database
             */
            final List<ProductPriceInfo> products = (List<ProductPriceInfo>) requestData2.products;
            if(products != null){
                for(ProductPriceInfo item : products){
                    ContentValues values = new ContentValues();
                    values.put("identifier", item.productId);
                    values.put("price", item.priceAmount);
                    values.put("currencyCode", item.formattedPrice);
                    database.upsert(
                            "Products2",
                            values, 
                            "identifier=" +
                                    new StringBuilder("'").append(item.productId). append("'")
                    );
                }
            }
        }else if(
                handler == purchaseRequest ||
                handler == restoreRequest
        ){
            // The flags are taken before both fields are cleared. A later result from the other
            // flow then matches neither field and is ignored.
            final boolean isPurchase = handler == purchaseRequest;
            final boolean isRestore = handler == restoreRequest;
            // isTest is true only for the dev purchase started in onDialog, whose payload is
            // BuildVariant.stage. Store purchases carry the ContainerProduct set in confirmChange,
            // and restores carry no payload.
            final boolean isTest = (handler.payload instanceof BuildVariant) && ((BuildVariant) handler.payload) == BuildVariant.stage;
            purchaseRequest = null;
            restoreRequest = null;
            // Only a busy state owned by this handler is cleared, so one set elsewhere survives.
            if(appModel.busyState != null && appModel.busyState.owner == this){
                appModel.setBusyState(null);
            }
            // Cancelled by the user
            if(requestData2.status == 2){
                return;
            }
            final List<PurchaseRecord> inappPurchaseItems = (ArrayList<PurchaseRecord>) requestData2.purchases;
            // A restore that returns a null list gets the store failure dialog, while an empty
            // list gets the nothing-to-restore dialog. A failed purchase gets a dialog that, in
            // stage test builds, adds a DEV button whose payload is the flow's payload.
            if(requestData2.status == 3 || inappPurchaseItems == null || inappPurchaseItems.size() == 0){
                if(isPurchase){
                    purchaseFailedDialog = new DialogText(
                            Strings.get(R.string.product_buy_failed_store_dialog_title),
                            Strings.get(R.string.product_buy_failed_store_dialog_text)
                    );
                    purchaseFailedDialog.listener = this;
                    if(AppConfig.isTest && AppConfig.buildVariant == BuildVariant.stage){
                        purchaseFailedDialog.messages = new Message[]{
                                new Message(Strings.get(R.string.ok), true), 
                                new Message("DEV: Purchase without store", false, handler.payload)
                        };
                    }
                    appModel.setDialog(purchaseFailedDialog);
                }else if(isRestore){
                    if(inappPurchaseItems == null){
                        appModel.setDialog(new DialogText(
                                Strings.get(R.string.product_restore_failed_store_dialog_title),
                                Strings.get(R.string.product_restore_failed_store_dialog_text)
                        ));
                    }else{
                        appModel.setDialog(new DialogText(
                                Strings.get(R.string.product_restore_nothing_dialog_title),
                                Strings.get(R.string.product_restore_nothing_dialog_text)
                        ));
                    }
                }
            }else{
                // Each store record becomes a server Purchase, with its timestamp in seconds as a
                // double, so 1500 ms becomes 1.5.
                ArrayList purchases = new ArrayList();
                for(PurchaseRecord iterator : inappPurchaseItems){
                    RequestProducts.Purchase item = new RequestProducts.Purchase();
                    purchases.add(item);
                    item.setValue(iterator.productId, "ProductIdentifier");
                    item.setValue(iterator.purchaseTime.getTime() / (double)1000, "Timestamp");
                    item.setValue(iterator.purchaseToken, "Identifier");
                }
                // The busy state shown here lasts until onRequestSuccess handles the server's
                // reply to this request.
                if(isPurchase || isRestore){
                    appModel.setBusyState(new BusyState(this));
                }
                RequestProductsPurchase request = new RequestProductsPurchase();
                request.setValue(isPurchase, "IsBuy");
                request.setValue(isRestore, "IsRestore");
                request.setValue(!(isPurchase || isRestore), "IsCheck");
                request.setValue(isTest, "IsTest");
                request.setValue(purchases, "Purchases");
                // The queued request comes back through onRequestSuccess as a
                // RequestProductsPurchase.
                appModel.requests.add(request);
            }
        }
    }    

    /**
     * Takes a code from incoming data only when the session is authenticated and in state 9, and
     * then runs the settings code screen's lifecycle on a temporary container. onItemChanged
     * creates submitAction, the code is set and announced, executing the action sends
     * RequestProductsCode through confirmChange, and onItemUpdated releases it.
     */
    @Override
    public final boolean consumeData(HashMap data){
        if(data.containsKey("3eca5067")){
            if(appModel.sessionState.authenticated && appModel.sessionState.state == 9){
                ContainerSettingsCode containerItem = new ContainerSettingsCode();
                onItemChanged(containerItem, false);
                containerItem.code = (String) data.get("3eca5067");
                containerItem.notifyListeners(null, null, "code");
                containerItem.submitAction.execute();
                onItemUpdated(containerItem, false);
                return true;
            }else{
                // When the session does not qualify, the error dialog is shown and the method
                // still returns false.
                appModel.setDialog(new DialogText(
                        Strings.get(R.string.settings_code_error_auth_dialog_title), Strings.get(R.string.settings_code_error_auth_dialog_text)
                ));
            }
        }
        return false;
    }

    @Override
    public final void onPageChanged(Version container, Version item){
        // Clearing key n makes the timestamp null, so the next onStateActive queries prices
        // regardless of the 86400 second window.
        appModel.cache.source.perform(SettingsStore.singleEntry("n", null), false);
    }

    /**
     * Releases the actions that onItemChanged created. Only the subscription's manageAction is
     * also set back to null.
     */
    @Override
    public final void onItemUpdated(TrainingSession container, boolean isNavigated){
        if(container instanceof ContainerSettingsSubscription){
            ContainerSettingsSubscription containerItem = (ContainerSettingsSubscription) container;
            release(containerItem.manageAction);
            containerItem.manageAction = null;
        }else if(container instanceof ContainerSettingsCode){
            ContainerSettingsCode containerItem = (ContainerSettingsCode) container;
            release(containerItem.submitAction);
        }else if(container instanceof ContainerCoachTeaser){
            ContainerCoachTeaser containerItem = (ContainerCoachTeaser) container;
            release(containerItem.onLater);
            release(containerItem.onDismiss);
        }
    }

    /**
     * Fills a screen container when it appears, attaching actions whose owner is the container so
     * that confirmChange can tell them apart.
     */
    @Override
    public final void onItemChanged(TrainingSession container, boolean isNavigated){
        if(container instanceof ContainerSettingsSubscription){
            ContainerSettingsSubscription containerItem = (ContainerSettingsSubscription) container;
            containerItem.manageAction = new Action(this, container);
            containerItem.product = null;
            // The latest purchase's expiry and cancellation are copied onto the shared catalog
            // object, so the list and the maps see the change. The price is then reloaded from
            // Products2 and stays null when no row exists.
            final ContainerProduct purchase = loadLatestProduct();
            if(purchase != null && productsById.containsKey(purchase.id)){
                ContainerProduct product = (ContainerProduct) productsById.get(purchase.id);
                product.expiresOn = purchase.expiresOn;
                product.isCancelled = purchase.isCancelled;
                product.price = null;
                ArrayList productRows = database.queryRows(
                        "Products2",
                        "identifier='" + product.identifier + "'",
                        new String[]{"price", "currencyCode"},
                        null
                );
                ContentValues productRow = productRows.size() > 0 ? (ContentValues) productRows.get(0) : null;
                if(productRow != null){
                    product.price = productRow.getAsDouble("price");
                    product.currencyCode = productRow.getAsString("currencyCode");
                }
                containerItem.product = product;
            }
        }else if(container instanceof ContainerSettingsCode){
            ContainerSettingsCode containerItem = (ContainerSettingsCode) container;
            containerItem.submitAction = new Action(this, container);
        }else if(container instanceof ContainerCoachTeaser){
            // The teaser's prices and expiry are rebuilt from the local tables each time it
            // appears, starting from cleared values so that stale store data never shows.
            ContainerCoachTeaser containerItem = (ContainerCoachTeaser) container;
            containerItem.onLater = new Action(this, container);
            containerItem.onDismiss = new Action(this, container);
            /*
             * Reset the store data of all products before reloading it
             */
            for(Object productItem : products){
                ((ContainerProduct) productItem).price = null;
                ((ContainerProduct) productItem).currencyCode = null;
                ((ContainerProduct) productItem).expiresOn = null;
            }
            final ArrayList productRows = database.queryRows("Products2", null, null, null);
            for(Object productRow : productRows){
                final String identifier = ((ContentValues) productRow).getAsString("identifier");
                if(productsByIdentifier.containsKey(identifier)){
                    ContainerProduct product = (ContainerProduct) productsByIdentifier.get(identifier);
                    product.price = ((ContentValues) productRow).getAsDouble("price");
                    product.currencyCode = ((ContentValues) productRow).getAsString("currencyCode");
                }
            }
            // Rows are requested ordered by timestamp, and each row overwrites expiresOn, so the
            // last row returned for a product decides its expiry.
            final ArrayList purchaseRows = database.queryRows("ProductsPurchases", null, null, "timestamp");
            for(Object purchaseRow : purchaseRows){
                final Integer productId = ((ContentValues) purchaseRow).getAsInteger("productId");
                final ContainerProduct product = productsById.containsKey(productId) ? (ContainerProduct) productsById.get(productId) : null;
                if(product != null){
                    final Date timestamp = new Date(((ContentValues) purchaseRow).getAsLong("timestamp") * 1000);
                    // A missing expiresOn gives a null date, and a stored value in seconds is
                    // turned into milliseconds.
                    product.expiresOn = ((ContentValues) purchaseRow).getAsLong("expiresOn") != null ? new Date(((ContentValues) purchaseRow).getAsLong("expiresOn") * 1000) : null;
                }
            }
            // Only live products with a duration are offered, and they replace the teaser's items3
            // contents after sorting.
            ArrayList items = new ArrayList();
            for(Object productItem : products){
                final ContainerProduct product = (ContainerProduct) productItem;
                if(product.duration != null && product.isLive){
                    items.add(product);
                }
            }
            Collections.sort(items, new SortComparator(4));
            containerItem.items3.clear();
            containerItem.items3.addAll(items);
        }
    }

    /**
     * Closes the dialog only if it is still the one shown, then acts on the button payload.
     */
    @Override
    public final void onDialog(DialogText dialog, Message message){
        if(dialog == codeSucceededDialog){
            codeSucceededDialog = null;
            if(dialog == appModel.dialog){
                appModel.setDialog(null);
            }
            final RequestProfile.ResponseProfile referrer = (RequestProfile.ResponseProfile) dialog.data;
            if(Integer.valueOf(2).equals(message.payload)){
                if(appModel.navigation != null && appModel.navigation.followAction != null){
                    appModel.navigation.followAction.perform(referrer.getInteger("Id"), false);
                }
            }else if(Integer.valueOf(1).equals(message.payload)){
                if(appModel.navigation != null && appModel.navigation.profileAction != null){
                    appModel.navigation.profileAction.perform(referrer.getInteger("Id"), false);
                }
            }
        }else if(dialog == purchaseFailedDialog){
            purchaseFailedDialog = null;
            if(dialog == appModel.dialog){
                appModel.setDialog(null);
            }
            // Only the DEV button carries a ContainerProduct payload. A fake PurchaseRecord is fed
            // straight into handleStoreResult as if the store had returned it, and the stage
            // payload makes that submission isTest.
            if(message.payload instanceof ContainerProduct){
                final ContainerProduct product = (ContainerProduct) message.payload;
                purchaseRequest = new BillingFlow(context, this);
                purchaseRequest.payload = BuildVariant.stage;
                ArrayList<PurchaseRecord> purchaseItems = new ArrayList<PurchaseRecord>();
                purchaseItems.add(new PurchaseRecord(product.identifier, "DEV: " + generateUuid(), new Date()));
                RequestQueue requestData = new RequestQueue(purchaseItems);
                handleStoreResult(purchaseRequest, requestData);
            }
        }
    }

    /**
     * Returns whether an action may run, and with onlyValidate true it only checks without acting.
     * Actions whose owner matches none of the screens return true.
     */
    @Override
    public final boolean confirmChange(Action item, Object data, boolean onlyValidate){
        if(item.owner instanceof ContainerSettingsSubscription){
            final ContainerSettingsSubscription containerItem = (ContainerSettingsSubscription) item.owner;
            if(item == containerItem.manageAction){
                ContainerProduct product = containerItem.product;
                // The subscriptions page opens only for a product that is present, not cancelled
                // and has an expiry still in the future.
                if(product == null){
                    return false;
                }
                if(product.isCancelled){
                    return false;
                }
                if(product.expiresOn == null){
                    return false;
                }
                if(product.expiresOn.before(new Date())){
                    return false;
                }
                Locale.getDefault();
                return openLink(
                        "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName(),
                        onlyValidate
                );
            }
        }else if(item.owner instanceof ContainerSettingsCode){
            final ContainerSettingsCode containerItem = (ContainerSettingsCode) item.owner;
            // A null or empty code blocks the action. Otherwise a RequestProductsCode with
            // sendMode 2 is queued, and its reply is handled in onRequestSuccess.
            if(containerItem.code == null || containerItem.code.isEmpty()){
                return false;
            }
            if(!onlyValidate){
                final RequestProductsCode request = new RequestProductsCode();
                request.setValue(containerItem.code, "Code");
                request.sendMode = 2;
                appModel.requests.add(request);
            }
        }else if(item.owner instanceof ContainerCoachTeaser){
            final ContainerCoachTeaser containerItem = (ContainerCoachTeaser) item.owner;
            if(item == containerItem.onLater){
                // The data must be the ContainerProduct chosen on the teaser, and it becomes the
                // flow payload that handleStoreResult reads back.
                if(!(data instanceof ContainerProduct)){
                    return false;
                }
                if(!onlyValidate){
                    final ContainerProduct product = (ContainerProduct) data;
                    // The busy state is owned by this handler, so handleStoreResult clears it when
                    // the flow reports.
                    appModel.setBusyState(new BusyState(this));
                    // Start the store purchase flow, products with a duration are subscriptions
                    purchaseRequest = new BillingFlow(context, this);
                    purchaseRequest.payload = product;
                    final String identifier = product.identifier;
                    if(!purchaseRequest.inProgress){
                        purchaseRequest.state = 3;
                        purchaseRequest.inProgress = true;
                        // Products with a duration go through the store as subs, and the rest as
                        // inapp.
                        purchaseRequest.productType = product.duration != null ? "subs" : "inapp";
                        ArrayList<String> identifiers = new ArrayList<String>();
                        purchaseRequest.productIds = identifiers;
                        identifiers.add(identifier);
                        purchaseRequest.billingClient.start(purchaseRequest);
                    }
                }
            }else if(item == containerItem.onDismiss && !onlyValidate){
                // A restore starts only on execution. With onlyValidate the action just returns
                // true.
                appModel.setBusyState(new BusyState(this));
                // Restore previous store purchases
                restoreRequest = new BillingFlow(context, this);
                if(!restoreRequest.inProgress){
                    restoreRequest.state = 4;
                    restoreRequest.billingClient.start(restoreRequest);
                }
            }
        }
        return true;
    }

}
