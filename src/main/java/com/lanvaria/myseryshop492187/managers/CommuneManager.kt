/*
 * Lets the user pick a commune in two steps. getCommunes fetches the saved country's communes
 * through RocketpinAPI behind a progress dialog. selectRegion then shows the distinct regions, and
 * selectCommune shows the communes of the chosen region and passes the pick to the listener given
 * to getCommunes. The fetched list is kept in communes and the listener in
 * onFinishComunesDialogListener, and the later steps read both. The context must be a
 * FragmentActivity, since both dialogs are shown through its supportFragmentManager.
 */
package com.lanvaria.myseryshop492187.managers

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectCommuneDialogFragment
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment
import com.lanvaria.myseryshop492187.models.Commune
import com.lanvaria.myseryshop492187.models.RocketpinError
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener
import com.lanvaria.myseryshop492187.network.RocketpinAPI
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager
import com.lanvaria.myseryshop492187.utils.UIUtils

class CommuneManager(val context: Context ){

    val sharedMethods : UIUtils = UIUtils(context)
    /**
     * Filled only by a successful getCommunes. getRegions and getCommunesByRegion read it, so they
     * return empty lists before that.
     */
    var communes = ArrayList<Commune>()
    var onFinishComunesDialogListener : OnFinishDialogListener? = null

    /**
     * The listener is stored before the request starts, because it is called only at the end of
     * the dialog chain.
     */
    fun getCommunes(onFinishComunesDialogListener: OnFinishDialogListener){
        this.onFinishComunesDialogListener = onFinishComunesDialogListener
        sharedMethods.showProgressDialog()
        val country = SharedPreferencesManager().getSavedCountry(context)
        val api = RocketpinAPI(context)
        api.getCommunes(country.getId(),object : OnFinishThreadListener(){
            override fun onFinish(rocketpinError: RocketpinError, `object`: Any?) {
                // The region dialog is opened only on success.
                sharedMethods.dismissProgressDialog()
                if(rocketpinError.ifNotError()){
                    // Unchecked cast of the API result, which replaces any list fetched earlier.
                    communes = `object` as ArrayList<Commune>
                    selectRegion()
                }
            }
        })
    }

    fun selectRegion(){
        val activity : FragmentActivity = context as FragmentActivity
        val fragmentSelect = SelectDialogFragment()
        // The chosen option's text is the region name, which selectCommune matches exactly against
        // each commune's getRegion.
        fragmentSelect.initComponent("Selecciona Región",getRegions(),object : OnFinishDialogListener(){
            override fun onFinish(`object`: Any) {
                selectCommune((`object` as ViewComponentOptions).text)
            }
        })
        fragmentSelect.show(activity.supportFragmentManager,"selectregiondialog")
    }

    fun selectCommune(region:String){
        val activity : FragmentActivity = context as FragmentActivity
        val fragmentSelect = SelectCommuneDialogFragment()
        fragmentSelect.initComponent("",getCommunesByRegion(region),object : OnFinishDialogListener(){
            override fun onFinish(`object`: Any) {
                // Forwards the picked Commune to the listener stored by getCommunes; nothing
                // happens if none was stored.
                onFinishComunesDialogListener?.onFinish(`object` as Commune)
            }
        })
        fragmentSelect.show(activity.supportFragmentManager,"selectcommunedialog")
    }

    /**
     * Keeps regions in first-seen order and skips repeats. For example, communes in regions A, B,
     * A give the options A, B.
     */
    fun getRegions(): ArrayList<ViewComponentOptions>{
        val regions  = ArrayList<ViewComponentOptions>()
        for (commune in communes){
            val region = commune.getRegion()
            if(!containRegion(region,regions))
                regions.add(ViewComponentOptions(commune.getRegion()))
        }
        return regions
    }

    fun getCommunesByRegion(region:String): ArrayList<Commune>{
        val  communesOfRegion = java.util.ArrayList<Commune>()
        for (commune in communes){
            if(commune.getRegion() == region){
                communesOfRegion.add(commune)
            }
        }
        return  communesOfRegion
    }

    /**
     * Compares the region against the text of each option already collected.
     */
    fun containRegion(region: String,regions: ArrayList<ViewComponentOptions>):Boolean{
        for (regionItem in regions){
            if(regionItem.text == region)
                return true
        }
        return false
    }
}
