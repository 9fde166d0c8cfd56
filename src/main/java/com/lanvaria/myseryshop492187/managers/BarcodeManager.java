/*
 * Turns a scanned EAN into a one-page radio-button form built from the master form that Rocketpin
 * returns. The constructor loads that master once, and every lookup scans only its first page.
 * Lookups match components either by the SMU product's EAN or by its faldon-plus-campaign key.
 * Form building first resolves the scanned product's key, gathers all products sharing it, then
 * emits header, product-presence and price-label questions with SI/NO options. The remaining
 * public lookups return data from the first component whose EAN matches.
 */
package com.lanvaria.myseryshop492187.managers;

import android.content.Context;
import android.util.Log;

import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponent;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewPageApplicationFrom;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

/**
 * Builds a form from the master data for the products that share
 * the shirttail (faldon) and campaign of a scanned EAN code.
 */
public class BarcodeManager {

    /**
     * Master form fetched once in the constructor; all lookups reuse this reference instead of
     * fetching again, and read only components of its first page.
     */
    private ApplicationFrom maestra = null;
    private Context context;
    /**
     * Used only to format the fleje price shown in its question label.
     */
    private SharedMethods sharedMethods;
    /**
     * Shows and hides the progress dialog around form building.
     */
    private UIUtils uiUtils;

    /**
     * The context feeds the master lookup, number formatting and the progress dialog.
     */
    public BarcodeManager(Context context) {
        this.context = context;
        maestra = Rocketpin.getInstance().getMaestra(context);
        sharedMethods = new SharedMethods(context);
        uiUtils = new UIUtils(context);
    }

    /**
     * Builds a form holding one visible page from every master product that shares the scanned
     * product's faldon and campaign, in master order. The first of them supplies the page id,
     * public name, description and the two header questions. If nothing matches, the page comes
     * back with no components and no id.
     */
    public ApplicationFrom getApplicationForm(String eanCode) {
        // The dialog is shown before building and dismissed just before returning.
        uiUtils.showProgressDialog();
        ApplicationFrom applicationFormToReturn = new ApplicationFrom();
        // The form id is the raw EAN, while the page id is set later from the first product's key.
        applicationFormToReturn.setId(eanCode);
        ViewPageApplicationFrom viewPageApplicationFrom =
                new ViewPageApplicationFrom();
        viewPageApplicationFrom.setVisible(true);
        ArrayList<ViewComponent> viewComponents = new ArrayList<>();
        ArrayList<ViewComponent> productsComponents = getProductsComponents(eanCode);
        for (int j = 0; j < productsComponents.size(); j++) {
            String idComponent = productsComponents.get(j).getId();
            // Epoch in whole seconds, e.g. 1234567 ms becomes 1234; both options of this product
            // carry the same value.
            long time = System.currentTimeMillis();
            time = time / 1000;
            // One SI/NO list per product, keyed by that product's EAN, with SI worth 100 and NO
            // worth 0. The same list object is attached to that product's question-2, presence and
            // fleje components.
            ArrayList<ViewComponentOptions> vcoArraylist = new ArrayList<ViewComponentOptions>();
            ViewComponentOptions vco = new ViewComponentOptions();
            vco.setText("SI");
            vco.setEpoch(time);
            vco.setKey(productsComponents.get(j).getViewComponetCustomAttributes().getSmuProduct().getEan());
            vco.setValue(100);
            vcoArraylist.add(vco);

            ViewComponentOptions vco2 = new ViewComponentOptions();
            vco2.setText("NO");
            vco2.setKey(productsComponents.get(j).getViewComponetCustomAttributes().getSmuProduct().getEan());
            vco2.setValue(0);
            vco2.setEpoch(time);
            vcoArraylist.add(vco2);

            // Only the first matching product sets the page's identity and the header questions,
            // so they appear once per form.
            if (j == 0) {
                // The faldon number and campaign text concatenate into the same key form used for
                // matching, e.g. faldon 12 and campaign ABC give 12ABC.
                viewPageApplicationFrom.setId(
                        productsComponents.get(j).getViewComponetCustomAttributes().
                                getSmuProduct().getFaldon()
                                + productsComponents.get(j).getViewComponetCustomAttributes().
                                getSmuProduct().getCampain());
                // Public name and page description both show the first product's campaign.
                applicationFormToReturn.setPublicName(productsComponents.get(j).getViewComponetCustomAttributes().
                        getSmuProduct().getCampain()
                );

                viewPageApplicationFrom.setDescription(productsComponents.get(j).getViewComponetCustomAttributes().
                        getSmuProduct().getCampain());

                // Question 1 is skipped when its text is empty, and it takes the bare component id
                // with no suffix.
                if (!productsComponents.get(j).getViewComponetCustomAttributes().
                        getSmuProduct().getQuestion1().equals("")) {
                    ViewComponent component = new ViewComponent();
                    component.setId(idComponent);
                    component.setRequired(true);
                    component.setDisplay(true);
                    component.setEnable(true);
                    component.setLabel(productsComponents.get(j).getViewComponetCustomAttributes().
                            getSmuProduct().getQuestion1());
                    component.setComponentName("radio");

                    // Unlike the other questions, these options are keyed by faldon plus campaign
                    // rather than by EAN.
                    component.setViewComponentOptionsArrayList(getViewComponentOptionsSelected(
                            Integer.toString(productsComponents.get(j).getViewComponetCustomAttributes().
                                    getSmuProduct().getFaldon()) +
                                    productsComponents.get(j).getViewComponetCustomAttributes().
                                            getSmuProduct().getCampain()
                    ));
                    viewComponents.add(component);
                }

                // Question 2 is always added for the first product; the -0 suffix keeps its id
                // distinct from question 1's.
                ViewComponent component = new ViewComponent();
                component.setId(idComponent + "-" + "0");
                component.setRequired(true);
                component.setDisplay(true);
                component.setEnable(true);
                component.setLabel(productsComponents.get(j).getViewComponetCustomAttributes().
                        getSmuProduct().getQuestion2());
                component.setComponentName("radio");
                component.setViewComponentOptionsArrayList(vcoArraylist);
                viewComponents.add(component);
            }

            // A presence question is added for each product flagged to be shown, with suffix -1,
            // keeping the master component's key and form id.
            if (productsComponents.get(j).getViewComponetCustomAttributes().
                    getSmuProduct().isShowProduct()) {

                ViewComponent componentProduct = new ViewComponent();
                componentProduct.setId(idComponent + "-" + "1");
                componentProduct.setKey(productsComponents.get(j).getKey());
                componentProduct.setFormId(productsComponents.get(j).getFormId());

                // The label and description are user-facing Spanish text built from the product
                // description and its EAN.
                componentProduct.setLabel(" ¿Está el producto " +
                        productsComponents.get(j).getViewComponetCustomAttributes().
                                getSmuProduct().getProductDescription() + " ?"
                );
                componentProduct.setComponentName("radio");
                componentProduct.setDescription("Código " +
                        productsComponents.get(j).getViewComponetCustomAttributes().
                                getSmuProduct().getEan()
                );
                componentProduct.setRequired(true);
                componentProduct.setDisplay(true);
                componentProduct.setEnable(true);
                componentProduct.setViewComponentOptionsArrayList(vcoArraylist);
                viewComponents.add(componentProduct);
            }

            // True only when exactly one product matched, since index 0 is then also the last
            // index; with two or more products no price-label question is asked.
            if (j == 0 && productsComponents.size() - 1 == j) {
                // Skipped when the price text is empty; otherwise the text is parsed as a float
                // and formatted by SharedMethods for the label, with suffix -2.
                if (!productsComponents.get(j).getViewComponetCustomAttributes().
                        getSmuProduct().getFlejePrice().equals("")) {
                    ViewComponent component = new ViewComponent();
                    component.setId(idComponent + "-" + "2");
                    component.setRequired(true);
                    component.setDisplay(true);
                    component.setEnable(true);
                    component.setLabel(" ¿Está el Fleje del producto " +
                            productsComponents.get(j).getViewComponetCustomAttributes().
                                    getSmuProduct().getProductDescription() + " y su precio es $" +
                            sharedMethods.displayNumberFormat(
                                    Float.parseFloat(productsComponents.get(j).getViewComponetCustomAttributes().
                                            getSmuProduct().getFlejePrice())
                            ) + " ?"
                    );
                    component.setComponentName("radio");
                    component.setViewComponentOptionsArrayList(vcoArraylist);
                    viewComponents.add(component);
                }
            }
        }
        // All components go on the single page, which is wrapped in a one-element page list on the
        // form.
        viewPageApplicationFrom.setViewComponents(viewComponents);
        ArrayList<ViewPageApplicationFrom> tmpArraylistViewPageApplicationFrom = new ArrayList<>();
        tmpArraylistViewPageApplicationFrom.add(viewPageApplicationFrom);

        applicationFormToReturn.setViewPageApplicationFroms(tmpArraylistViewPageApplicationFrom);
        uiUtils.dismissProgressDialog();
        return applicationFormToReturn;
    }

    /**
     * Builds a fresh SI (100) and NO (0) pair sharing one key and one epoch in seconds; question 1
     * calls it with the faldon-plus-campaign key.
     */
    private ArrayList<ViewComponentOptions> getViewComponentOptionsSelected(String key) {
        ArrayList<ViewComponentOptions> vcoArraylist = new ArrayList<ViewComponentOptions>();
        long time = System.currentTimeMillis();
        time = time / 1000;

        ViewComponentOptions vco = new ViewComponentOptions();
        vco.setText("SI");
        vco.setKey(key);
        vco.setEpoch(time);
        vco.setValue(100);
        vcoArraylist.add(vco);

        ViewComponentOptions vco2 = new ViewComponentOptions();
        vco2.setText("NO");
        vco2.setKey(key);
        vco2.setEpoch(time);
        vco2.setValue(0);
        vcoArraylist.add(vco2);
        return vcoArraylist;
    }

    /**
     * Collects, in master order, every first-page component whose faldon plus campaign equals the
     * scanned EAN's key. The scanned product is therefore one of possibly several and need not
     * come first.
     */
    private ArrayList<ViewComponent> getProductsComponents(String eanCode) {
        ArrayList<ViewComponent> productsComponentsToReturn = new ArrayList<>();
        // Resolved once before the scan; an EAN absent from the master gives an empty key.
        String primaryKeyToMatch = getFaldonAndCampainPrimaryKey(eanCode);
        // A null first page yields an empty list, so the built form then has a page with no
        // components.
        if (maestra.getViewPageApplicationFroms().get(0) == null) {
            return productsComponentsToReturn;
        }
        for (int i = 0; i < maestra.getViewPageApplicationFroms().get(0).getViewComponents().size(); i++) {
            // Logs each component's faldon and campaign at error level during the scan.
            Log.e("faldon ", " " + maestra.getViewPageApplicationFroms().
                    get(0).getViewComponents().
                    get(i).getViewComponetCustomAttributes().
                    getSmuProduct().
                    getFaldon()
            );
            Log.e("campain ", maestra.getViewPageApplicationFroms().
                    get(0).getViewComponents().
                    get(i).getViewComponetCustomAttributes().
                    getSmuProduct().
                    getCampain()
            );
            // Built the same way as getFaldonAndCampainPrimaryKey builds its key, so the equals
            // test compares like with like.
            String compa = Integer.toString(
                    maestra.getViewPageApplicationFroms().
                            get(0).getViewComponents().
                            get(i).getViewComponetCustomAttributes().
                            getSmuProduct().
                            getFaldon()) +
                    maestra.getViewPageApplicationFroms().get(0).getViewComponents().
                            get(i).getViewComponetCustomAttributes().
                            getSmuProduct().
                            getCampain();
            if (compa.equals(primaryKeyToMatch)) {
                productsComponentsToReturn.add(
                        maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i)
                );
            }
        }
        return productsComponentsToReturn;
    }

    /**
     * Copies the first component whose EAN matches into a Shirttail: faldon as text, campaign as
     * communication, description, category and the EAN. Without a match, or with a null first
     * page, an empty Shirttail is returned.
     */
    public Shirttail getFaldon(String eanCode) {
        Shirttail faldonToReturn = new Shirttail();
        if (maestra.getViewPageApplicationFroms().get(0) == null) {
            return faldonToReturn;
        }
        for (int i = 0; i < maestra.getViewPageApplicationFroms().get(0).getViewComponents().size(); i++) {
            // EAN comparison is exact, using equals against the scanned string.
            if (maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                    getViewComponetCustomAttributes().
                    getSmuProduct().getEan().equals(eanCode)) {
                faldonToReturn.setFaldon(
                        Integer.toString(maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                                getViewComponetCustomAttributes().
                                getSmuProduct().getFaldon()));

                faldonToReturn.setComunication(maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                        getViewComponetCustomAttributes().
                        getSmuProduct().getCampain());
                faldonToReturn.setDescription(maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                        getViewComponetCustomAttributes().
                        getSmuProduct().getProductDescription());
                faldonToReturn.setCategory(maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                        getViewComponetCustomAttributes().
                        getSmuProduct().getCategory());
                faldonToReturn.setEan(eanCode);
                // Stops at the first match, so duplicate EANs resolve to the earliest component.
                break;
            }
        }
        return faldonToReturn;
    }

    /**
     * Returns the faldon digits followed by the campaign of the first component with this EAN,
     * e.g. 12 and ABC give 12ABC. It returns an empty string when the EAN is absent or the first
     * page is null.
     */
    public String getFaldonAndCampainPrimaryKey(String eanCode) {
        if (maestra.getViewPageApplicationFroms().get(0) == null) {
            return "";
        }
        for (int i = 0; i < maestra.getViewPageApplicationFroms().get(0).getViewComponents().size(); i++) {
            if (maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                    getViewComponetCustomAttributes().
                    getSmuProduct().getEan().equals(eanCode)) {
                return (Integer.toString(maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                        getViewComponetCustomAttributes().
                        getSmuProduct().getFaldon()) +
                        maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                                getViewComponetCustomAttributes().
                                getSmuProduct().getCampain());
            }
        }
        return "";
    }

    /**
     * Returns the first master component whose EAN matches, or null when none does or the first
     * page is null.
     */
    public ViewComponent getViewComponent(String eanCode) {
        if (maestra.getViewPageApplicationFroms().get(0) == null) {
            return null;
        }
        for (int i = 0; i < maestra.getViewPageApplicationFroms().get(0).getViewComponents().size(); i++) {
            if (maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i).
                    getViewComponetCustomAttributes().
                    getSmuProduct().getEan().equals(eanCode)) {
                return (maestra.getViewPageApplicationFroms().get(0).getViewComponents().get(i));
            }
        }
        return null;
    }
}
