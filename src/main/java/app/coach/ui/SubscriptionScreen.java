/*
 * Shows the user's subscription state as label and value rows built from a
 * ContainerSettingsSubscription, followed by two action rows for store management and renewal.
 * initListeners stacks the info rows from the top, and each row's gravity field carries the
 * previous row's bottom edge. The expiry and price rows are added only when their data exists.
 * onUpdate shows each action row only when its command exists and can run, and a click executes
 * that command.
 */
package app.coach.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.util.Strings;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProduct;
import de.belrilia.android.valueObjects.ContainerSettingsSubscription;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;

import static app.ui.theme.ThemeResources.colorWhiteAlpha80;
import static app.ui.theme.ThemeResources.spacing8;
import static app.ui.theme.ThemeResources.lightTypeface;

public final class SubscriptionScreen extends ProfileFormBase
{
    public ContainerSettingsSubscription subscription;
    public FramedView storeButton;
    public FramedView renewButton;

    @Override
    public final void onData(Object object)
    {
        super.onData(object);

        final ContainerSettingsSubscription subscription = (ContainerSettingsSubscription)object;
        this.subscription = subscription;
    }

    @Override
    public final void initListeners()
    {
        super.initListeners();

        final ContainerProduct product = subscription.product;

        // Active means a product whose expiry date is still in the future; an expiresOn one day
        // ago gives false. A missing product or expiry date counts as inactive.
        final boolean isActive = (product != null) &&
            (product.expiresOn != null) && product.expiresOn.after(new Date());

        final FramedView contentView = this.contentView;
        final TextView headerView = createLabel(contentView, Strings.get(R.string.settings_subscription_title), spacing8);

        final TextParams descriptionParams = new TextParams();
        descriptionParams.text = Strings.get(R.string.settings_subscription_text);
        descriptionParams.top = FrameParams.frameOf(headerView).bottom();
        descriptionParams.typeface = lightTypeface;
        descriptionParams.textColor = colorWhiteAlpha80;

        final TextView descriptionView = createTextView(contentView, descriptionParams);

        final FieldStyle statusRow = new FieldStyle();
        statusRow.label = Strings.get(R.string.settings_subscription_state);
        statusRow.hint = Strings.get(isActive? R.string.settings_subscription_state_active : R.string.settings_subscription_state_inactive);
        // The first row sits two spacing8 steps below the description. Each later row starts at
        // the bottom of the row before it.
        statusRow.gravity = spacing8 * 2 + FrameParams.frameOf(descriptionView).bottom();

        final int statusBottom = buildRowContainer(statusRow).getFrame().bottom();

        final FieldStyle typeRow = new FieldStyle();
        // For an inactive subscription the label changes to the last subscription, but the value
        // is still the product title.
        typeRow.label = Strings.get(isActive? R.string.settings_subscription_type : R.string.settings_subscription_last);
        // "-" is shown when there is no product or title.
        typeRow.hint = ((subscription.product != null) && (subscription.product.title != null))?
                subscription.product.title : "-";
        typeRow.gravity = statusBottom;

        int rowBottom = buildRowContainer(typeRow).getFrame().bottom();

        // The expiry row appears whenever an expiry date exists. It is labelled expires or expired
        // according to isActive and shows the date with the year in the device's format.
        if((subscription.product != null) && (subscription.product.expiresOn != null))
        {
            final FieldStyle expiryRow = new FieldStyle();
            expiryRow.label = Strings.get(isActive? R.string.settings_subscription_expires : R.string.settings_subscription_expired);
            expiryRow.hint = DateUtils.formatDateTime(getContext(), subscription.product.expiresOn.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            expiryRow.gravity = rowBottom;

            rowBottom = buildRowContainer(expiryRow).getFrame().bottom();
        }

        if(isActive)
        {
            final ContainerProduct currentProduct = subscription.product;

            // A price row is added only for an active, non-trial product with a price. The
            // currency comes from currencyCode when it is present; otherwise the default locale's
            // currency stays.
            if((currentProduct != null) && !currentProduct.trial && (currentProduct.price != null))
            {
                final NumberFormat priceFormat = NumberFormat.getCurrencyInstance();

                if(subscription.product.currencyCode != null)
                    priceFormat.setCurrency(Currency.getInstance(subscription.product.currencyCode));

                final FieldStyle priceRow = new FieldStyle();
                priceRow.label = Strings.get(R.string.settings_subscription_price);
                priceRow.hint = priceFormat.format(subscription.product.price);
                priceRow.gravity = rowBottom;

                rowBottom = buildRowContainer(priceRow).getFrame().bottom();
            }
        }

        // Both action rows use the default row style and take rowBottom, which is the bottom of
        // the last info row shown.
        final FieldStyle storeRow = ProfileFormBase.createDefaultRow();
        storeRow.label = Strings.get(R.string.settings_subscription_button_store);
        storeRow.gravity = rowBottom;

        storeButton = buildRowContainer(storeRow);

        final FieldStyle renewRow = ProfileFormBase.createDefaultRow();
        // With an expiry date on record, the row offers renewal; without one, it shows the coach
        // label.
        renewRow.label = Strings.get(
                (subscription.product != null) && (subscription.product.expiresOn != null)?
                R.string.settings_subscription_button_renew : R.string.settings_subscription_button_coach);
        renewRow.gravity = rowBottom;

        renewButton = buildRowContainer(renewRow);
    }

    @Override
    public final void onUpdate()
    {
        super.onUpdate();

        // Each action row is shown only when its command exists and perform(null, true) returns
        // true. Otherwise it is set to GONE and takes no space.
        storeButton.setVisibility((subscription.manageAction != null) && subscription.manageAction.perform(null, true)? View.VISIBLE : View.GONE);
        renewButton.setVisibility((subscription.renewAction != null) && subscription.renewAction.perform(null, true)? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onViewClick(View view)
    {
        super.onViewClick(view);

        // Prüfen, ob die Ansicht eine Schaltfläche ist, die vom Benutzer ausgewählt wurde.
        if(view == storeButton)
            subscription.manageAction.execute();
        else if(view == renewButton)
            subscription.renewAction.execute();
    }

    public SubscriptionScreen(Context context, FrameParams frame, Object tag)
    {
        super(context, frame, tag);
    }
}
