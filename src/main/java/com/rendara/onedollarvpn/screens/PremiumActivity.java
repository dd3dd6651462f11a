/*
 * Shows the subscription plans enabled in stored server settings, lets the user pick one, and runs
 * the Google Play Billing purchase for it. onCreate fills each plan card from Helpers values
 * (visibility, price text and product id), builds a BillingClient whose purchase listener passes
 * every returned purchase to verifySubPurchase, and then calls establishConnection. Once billing
 * setup reports OK, showProducts queries the four product ids and appends the results to
 * productDetailsList. The buy button then reads that list by position according to selectedPlan.
 * verifySubPurchase acknowledges a purchase and, on success, sets the premium flags and moves to
 * MainActivity; onResume sends any purchased but unacknowledged subscription through the same
 * path.
 */
package com.rendara.onedollarvpn.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.rendara.onedollarvpn.MainActivity;
import com.rendara.onedollarvpn.R;
import com.rendara.onedollarvpn.helpers.HelperKeys;
import com.rendara.onedollarvpn.helpers.Helpers;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends AppCompatActivity
{
    /**
     * Plan cards; onCreate makes a card visible only when its server flag is true, and each card's
     * click handler records the plan and restyles all four.
     */
    FrameLayout root_weekly,root_monthly,root_quarterly,root_yearly;
    TextView price_weekly,price_monthly,price_quarterly,price_yearly;
    TextView toolbar_text;
    ImageView back;
    Button get_premium_now;
    Helpers helpers;

    /**
     * Radio-style markers: a card's click handler gives its own marker the selected drawable and
     * sets the other three to the unselected one.
     */
    ImageView selected_indicate_weekly,selected_indicate_monthly,selected_indicate_quarterly,selected_indicate_yearly;


    /**
     * Built in onCreate and shared by every billing call in this class, including the callbacks in
     * onResume and verifySubPurchase.
     */
    private BillingClient billingClient;

    /**
     * Filled asynchronously by showProducts, in the order the query returns results. Until that
     * callback adds entries it is empty, and every plan on the buy button falls through to the
     * not-available toast.
     */
    List<ProductDetails> productDetailsList;


    //TODO: IMPORTANT KEYS
    String WEEKLY_SKU = "one_week_subs";
    /**
     * These ids and the weekly one above are defaults. onCreate overwrites each one with the
     * stored server id when its plan is enabled, before showProducts reads them.
     */
    String MONTHLY_SKU = "monthly_subs";
    String QUARTERLY_SKU = "quarterly_subs";
    String YEARLY_SKU = "yearly_subs";


    /**
     * Set only by the four card handlers. It starts at 0, so pressing buy before tapping a card
     * shows the select-one toast.
     */
    int selectedPlan = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Helpers.setTheme runs before setContentView so that whatever it applies is in place when
        // the layout is inflated.
        helpers = new Helpers(this);
        helpers.setTheme();
        setContentView(R.layout.activity_premium);

        root_weekly = findViewById(R.id.root_weekly);
        root_monthly = findViewById(R.id.root_monthly);
        root_quarterly = findViewById(R.id.root_quarterly);
        root_yearly = findViewById(R.id.root_yearly);

        price_weekly = findViewById(R.id.price_weekly);
        price_monthly = findViewById(R.id.price_monthly);
        price_quarterly = findViewById(R.id.price_quarterly);
        price_yearly = findViewById(R.id.price_yearly);
        get_premium_now = findViewById(R.id.get_premium_now);

        selected_indicate_weekly = findViewById(R.id.selected_indicate_weekly);
        selected_indicate_monthly = findViewById(R.id.selected_indicate_monthly);
        selected_indicate_quarterly = findViewById(R.id.selected_indicate_quarterly);
        selected_indicate_yearly = findViewById(R.id.selected_indicate_yearly);

        //TODO: page text data...
        TextView removed_ads = findViewById(R.id.removed_ads);
        TextView have_fun_without_ads = findViewById(R.id.have_fun_without_ads);
        TextView txt_fast = findViewById(R.id.txt_fast);
        TextView text_secure = findViewById(R.id.text_secure);
        TextView fast_des = findViewById(R.id.fast_des);
        TextView secure_des = findViewById(R.id.secure_des);
        TextView pricing = findViewById(R.id.pricing);
        TextView year_text = findViewById(R.id.year_text);
        TextView quarter_text = findViewById(R.id.quarter_text);
        TextView monthly_text = findViewById(R.id.monthly_text);
        TextView week_text = findViewById(R.id.week_text);




        TextView txt_premium_subscription_until = findViewById(R.id.txt_premium_subscription_until);
        // Every label on this screen comes from helpers.getTranslatedText by key, not from string
        // resources, so wording changes belong in that lookup.
        txt_premium_subscription_until.setText(helpers.getTranslatedText("txt_popup_subscription_until"));
        week_text.setText(helpers.getTranslatedText("week_text"));
        monthly_text.setText(helpers.getTranslatedText("monthly_text"));
        quarter_text.setText(helpers.getTranslatedText("quarter_text"));
        year_text.setText(helpers.getTranslatedText("year_text"));

        have_fun_without_ads.setText(helpers.getTranslatedText("have_fun_without_ads"));
        removed_ads.setText(helpers.getTranslatedText("text_removes_ads"));
        txt_fast.setText(helpers.getTranslatedText("text_fast"));
        text_secure.setText(helpers.getTranslatedText("text_secure"));
        fast_des.setText(helpers.getTranslatedText("fast_des"));
        secure_des.setText(helpers.getTranslatedText("secure_des"));
        pricing.setText(helpers.getTranslatedText("pricing"));
        get_premium_now.setText(helpers.getTranslatedText("get_premium_now"));
        //TODO: page text data...


        back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar_text = findViewById(R.id.toolbar_text);
        toolbar_text.setText(helpers.getTranslatedText("get_premium"));

        // For each enabled plan, the card is shown, the price text is taken from storage and the
        // product id is replaced. A disabled plan keeps its default id, and showProducts still
        // queries it.
        if(helpers.getBoolean(HelperKeys.SERVER_IS_WEEKLY))
        {
            //TODO: weekly subscription visible...
            root_weekly.setVisibility(View.VISIBLE);
            price_weekly.setText(helpers.getString(HelperKeys.SERVER_WEEKLY_PRICE));
            WEEKLY_SKU = helpers.getString(HelperKeys.SERVER_WEEKLY_SKU);
        }
        if(helpers.getBoolean(HelperKeys.SERVER_IS_MONTHLY))
        {
            //TODO: Monthly subscription visible...
            root_monthly.setVisibility(View.VISIBLE);
            price_monthly.setText(helpers.getString(HelperKeys.SERVER_MONTHLY_PRICE));
            MONTHLY_SKU = helpers.getString(HelperKeys.SERVER_MONTHLY_SKU);
        }
        if(helpers.getBoolean(HelperKeys.SERVER_IS_QUARTERLY))
        {
            //TODO: Quarterly subscription visible...
            root_quarterly.setVisibility(View.VISIBLE);
            price_quarterly.setText(helpers.getString(HelperKeys.SERVER_QUARTERLY_PRICE));
            QUARTERLY_SKU = helpers.getString(HelperKeys.SERVER_QUARTERLY_SKU);
        }
        if(helpers.getBoolean(HelperKeys.SERVER_IS_YEARLY))
        {
            //TODO: yearly subscription visible...
            root_yearly.setVisibility(View.VISIBLE);
            price_yearly.setText(helpers.getString(HelperKeys.SERVER_YEARLY_PRICE));
            YEARLY_SKU = helpers.getString(HelperKeys.SERVER_YEARLY_SKU);
        }


        // The list exists before the client is built, so the query callback's addAll and the buy
        // button's null and size checks always find a list.
        productDetailsList = new ArrayList<>();
        // The listener acts only on an OK result with a non-null list. It hands every purchase in
        // that list to verifySubPurchase without checking its state, unlike onResume, which checks
        // for PURCHASED.
        billingClient  = BillingClient.newBuilder(PremiumActivity.this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(
                            BillingResult billingResult,
                            List<Purchase> list) {


                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                        {
                            for(Purchase purchase: list)
                            {
                                verifySubPurchase(purchase);
                            }
                        }


                    }
                }).build();


        // Product details are requested only from the connection callback, after setup succeeds,
        // so the list stays empty until then.
        establishConnection();


        root_weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Weekly is plan 1. This card gets the selected background and marker, and the
                // other three are reset; the other three handlers repeat this pattern with plans
                // 2, 3 and 4.
                selectedPlan = 1;
                root_weekly.setBackgroundResource(R.drawable.server_single_layout_background_selected);
                root_monthly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_quarterly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_yearly.setBackgroundResource(R.drawable.server_single_layout_background);

                selected_indicate_weekly.setImageResource(R.drawable.selected_indicator);
                selected_indicate_monthly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_quarterly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_yearly.setImageResource(R.drawable.state_not_selected_round);
            }
        });

        root_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectedPlan = 2;
                root_weekly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_monthly.setBackgroundResource(R.drawable.server_single_layout_background_selected);
                root_quarterly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_yearly.setBackgroundResource(R.drawable.server_single_layout_background);

                selected_indicate_weekly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_monthly.setImageResource(R.drawable.selected_indicator);
                selected_indicate_quarterly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_yearly.setImageResource(R.drawable.state_not_selected_round);
            }
        });

        root_quarterly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectedPlan = 3;
                root_weekly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_monthly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_quarterly.setBackgroundResource(R.drawable.server_single_layout_background_selected);
                root_yearly.setBackgroundResource(R.drawable.server_single_layout_background);

                selected_indicate_weekly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_monthly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_quarterly.setImageResource(R.drawable.selected_indicator);
                selected_indicate_yearly.setImageResource(R.drawable.state_not_selected_round);
            }
        });

        root_yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectedPlan = 4;
                root_weekly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_monthly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_quarterly.setBackgroundResource(R.drawable.server_single_layout_background);
                root_yearly.setBackgroundResource(R.drawable.server_single_layout_background_selected);

                selected_indicate_weekly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_monthly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_quarterly.setImageResource(R.drawable.state_not_selected_round);
                selected_indicate_yearly.setImageResource(R.drawable.selected_indicator);
            }
        });

        get_premium_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                //TODO: check which plan is selected


                //TODO: 0: not is selected, 1:weekly, 2:monthly,3:quarterly,4:yearly



                if(selectedPlan == 0)
                {
                    //TODO: means not selected

                    Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("at_least_select_one_offer"), Toast.LENGTH_SHORT).show();
                }
                else if(selectedPlan == 1)
                {
                    // Weekly reads index 1 and monthly reads index 0, matching the order in which
                    // showProducts lists the ids (monthly first, weekly second). Both checks need
                    // at least two entries.
                    if(productDetailsList!=null && productDetailsList.size() >= 2)
                    {
                        ProductDetails productDetails = productDetailsList.get(1);
                        launchPurchaseFlow(productDetails);
                    }
                    else {
                        //TODO: weekly subscription is not available...
                        Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("subscription_not_available_error"), Toast.LENGTH_SHORT).show();
                    }

                }
                //TODO: selecting monthly
                else if(selectedPlan == 2)
                {
                    if(productDetailsList!=null && productDetailsList.size() >= 2)
                    {
                        ProductDetails productDetails = productDetailsList.get(0);
                        launchPurchaseFlow(productDetails);
                    }
                    else {
                        //TODO: monthly subscription is not available...
                        Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("subscription_not_available_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                //TODO: selecting quarterly
                else if(selectedPlan == 3)
                {
                    // Quarterly reads index 2 and needs three entries. For example, with three
                    // products loaded, 3 >= 3 passes and get(2) is used, while the yearly check
                    // below (3 >= 4) fails and shows the toast.
                    if(productDetailsList!=null && productDetailsList.size() >= 3)
                    {
                        ProductDetails productDetails = productDetailsList.get(2);
                        launchPurchaseFlow(productDetails);
                    }
                    else {
                        //TODO: quarterly subscription is not available...
                        Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("subscription_not_available_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                //TODO: selecting yearly
                else if(selectedPlan == 4)
                {
                    // Yearly reads index 3, the fourth id in showProducts' list, so all four
                    // products must have come back.
                    if(productDetailsList!=null && productDetailsList.size() >= 4)
                    {
                        ProductDetails productDetails = productDetailsList.get(3);
                        launchPurchaseFlow(productDetails);
                    }
                    else {
                        //TODO: yearly subscription is not available...
                        Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("subscription_not_available_error"), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Reached only for a selectedPlan outside 0–4, which no code here assigns.
                    Toast.makeText(PremiumActivity.this, helpers.getTranslatedText("subscription_not_available_error"), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }





    /**
     * Connects the client. On OK setup it loads product details; on disconnect it calls itself
     * again, so reconnection repeats each time the service drops. A non-OK setup does nothing and
     * leaves the product list empty.
     */
    void establishConnection()
    {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    showProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                establishConnection();
            }
        });
    }


    void showProducts()
    {
        // Position in this list is what the buy button relies on: monthly, weekly, quarterly,
        // yearly, all queried as subscriptions.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(MONTHLY_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(WEEKLY_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(QUARTERLY_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(YEARLY_SKU)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()


        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // A failed query or a null result leaves the list unchanged. The explicit
                    // this. selects the activity field, because the lambda parameter has the same
                    // name.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList !=null)
                    {
                        this.productDetailsList.addAll(productDetailsList);
                    }

                });

    }


    /**
     * Builds a single-product request with the offer token of the first subscription offer and
     * opens the Play purchase screen. The outcome arrives later in the client's
     * PurchasesUpdatedListener, not here.
     */
    void launchPurchaseFlow(ProductDetails productDetails)
    {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        billingClient.launchBillingFlow(this,billingFlowParams);

    }


    void verifySubPurchase(Purchase purchases)
    {
        // Acknowledges the purchase by its token. The lambda runs asynchronously with the
        // acknowledgement result.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                //TODO: subscription premium is purchased...

                Helpers.LogRegister(helpers.getTranslatedText("purchased_premium"));
                Helpers.LogRegister(helpers.getTranslatedText("premium_features_activated"));


                // "isPremium" is read by ServerSelection to hide its premium banner and to allow
                // paid servers.
                helpers.putBoolean("isPremium",true);

                helpers.putBoolean("isPremiumPurchased",true);


                Toast.makeText(PremiumActivity.this, "Premium is activated!", Toast.LENGTH_SHORT).show();


                // Opens MainActivity and finishes this screen, so it is not left on the back stack
                // behind the main screen.
                Intent toMainActivity = new Intent(PremiumActivity.this,MainActivity.class);
                startActivity(toMainActivity);
                finish();
            }

            // These three values are saved after every acknowledgement attempt, failed ones
            // included, because they sit outside the OK check.
            helpers.putString("purchase_token",purchases.getPurchaseToken());
            helpers.putLong("purchase_time",purchases.getPurchaseTime());
            helpers.putString("purchase_order_id",purchases.getOrderId());

        });

    }


    @Override
    protected void onResume()
    {
        super.onResume();


        // On each resume, asks Play for owned subscriptions. Pending ones are skipped by the state
        // check, and purchased ones that are not yet acknowledged go to verifySubPurchase, so a
        // paid but unacknowledged subscription is picked up again.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        for(Purchase purchase: list)
                        {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                if(!purchase.isAcknowledged())
                                {
                                    verifySubPurchase(purchase);
                                }
                            }
                        }
                    }


                });

    }
}
