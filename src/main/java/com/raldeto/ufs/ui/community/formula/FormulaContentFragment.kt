/*
 * Shows the details of one formula passed in as a Parcelable argument, as two blocks of styled
 * text. update() fills the detail view straight from the argument and asks the view model for the
 * make-method record. The observer set up in onViewCreated writes that record into a second view
 * once it arrives. Both blocks are built by two private SpannableStringBuilder extensions that
 * write green titles, and comma-separated ids are turned into labels through a map parsed from
 * embedded JSON. The layout used in both places depends on whether typeId is 20.
 */
package com.raldeto.ufs.ui.community.formula

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum

class FormulaContentFragment : BaseFragment() {
    /**
     * Read lazily from the "FormulaDto" argument, so it is null when newInstance was given null;
     * update() then does nothing.
     */
    private val mFormulaDto by lazy { arguments?.getParcelable<FormulaDto>("FormulaDto") }
    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so its LiveData outlives
     * a recreated view.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(FormulaContentViewModel::class.java) }

    companion object {
        val TAG = FormulaContentFragment::class.simpleName
        /**
         * The bundle key here must match the one read by mFormulaDto.
         */
        fun newInstance(formulaDto: FormulaDto?) = FormulaContentFragment().apply {
            arguments = Bundle().apply {
                putParcelable("FormulaDto", formulaDto)
            }
        }
    }

    /**
     * A JSON object that maps numeric string keys to labels; it is parsed only once, the first
     * time map is read.
     */
    private val contentJson by lazy {
        "{\"1\":\"\u6625\",\"2\":\"\u6625\u590f\",\"3\":\"\u590f\",\"4\":\"\u79cb\",\"5\":\"\u79cb\u51ac\",\"6\":\"\u51ac\",\"7\":\"\u56db\u5b63\u7686\u5b9c\",\"8\":\"\u5176\u5b83\",\"9\":\"\u8c46\u5236\u54c1\",\"10\":\"\u5e72\u8d27\",\"11\":\"\u74dc\u679c\",\"12\":\"\u6d77\u9c9c\",\"13\":\"\u6cb3\u9c9c\",\"14\":\"\u5bb6\u79bd\",\"15\":\"\u83cc\u83c7\",\"16\":\"\u9762\u98df\",\"17\":\"\u5176\u5b83\",\"18\":\"\u8089\u7c7b\u5bb6\u79bd\",\"19\":\"\u852c\u83dc\",\"20\":\"\u8336\u8c31\",\"21\":\"\u83dc\u8c31\",\"22\":\"\u7ca4\u83dc\",\"23\":\"\u5ddd\u83dc\",\"24\":\"\u6dee\u626c\u83dc\",\"25\":\"\u5317\u65b9\u83dc\",\"26\":\"\u8336\u9910\u5385\",\"27\":\"\u706b\u9505\",\"28\":\"\u5feb\u9910\",\"29\":\"\u897f\u9910\",\"30\":\"\u4e9a\u6d32\u83dc\",\"31\":\"\",\"32\":\"\u5976\u8336\u94faMTS\",\"33\":\"\u9910\u5385\",\"34\":\"\u98df\u5802\",\"35\":\"\u5feb\u9910\",\"36\":\"\u5a31\u4e50\",\"37\":\"\u5176\u4ed6\",\"38\":\"\u6252\",\"39\":\"\u62cc\",\"40\":\"\u7206\",\"41\":\"\u7178\",\"42\":\"\u7092\",\"43\":\"\u7096\",\"44\":\"\u70e9\",\"45\":\"\u714e\",\"46\":\"\u6d78\",\"47\":\"\u7117\",\"48\":\"\u70e4\",\"49\":\"\u6dcb\",\"50\":\"\u7198\",\"51\":\"\u5364\",\"52\":\"\u7116\",\"53\":\"\u70e7\",\"54\":\"\u7168\",\"55\":\"\u814c\",\"56\":\"\u70b8\",\"57\":\"\u84b8\",\"58\":\"\u716e\",\"59\":\"\u707c\",\"60\":\"\u5bb6\u4e50\",\"61\":\"\u597d\u4e50\u95e8\",\"62\":\"\u7acb\u987f\",\"63\":\"\u6c64\u7c89\u7c7b\",\"64\":\"\u9c9c\u9732\u7c7b\",\"65\":\"\u6c41\u9171\u7c7b\",\"66\":\"\u6e05\u771f\",\"67\":\"\u6c99\u62c9\u9171\",\"68\":\"\u751c\u70b9\",\"69\":\"\u897f\u9910/\u6c64\",\"70\":\"\u8336\",\"71\":\"\u9e21\u6c41\",\"72\":\"\u9e21\u7c89\",\"73\":\"\u81ea\u7136\u9e21\u6c64\u7c89\",\"74\":\"\u9187\u9999\u4e00\u54c1\u6c64\",\"75\":\"\u9e21\u6c64\u7c89\",\"76\":\"\u9e21\u9c9c\u7c89\",\"77\":\"\u9999\u9e21\u9c9c\u7c89\",\"78\":\"\u9999\u6d53\u9e21\u9c9c\u7c89\",\"79\":\"\u9999\u6d53\u9e21\u9c9c\u7c89-20kg\",\"80\":\"\u7f8e\u5473\u9e21\u9c9c\u7c89\",\"81\":\"\u9e21\u7cbe-420g\",\"82\":\"\u9e21\u7cbe-900g\",\"83\":\"\u6d53\u9999\u9e21\u7cbe\",\"84\":\"\u8584\u76d0\u9c9c\u9e21\u7cbe\",\"85\":\"\u8584\u76d0\u52b2\u9c9c\u9e21\u7cbe\",\"86\":\"\u4e45\u9c9c\u9999\",\"87\":\"\u8c49\u9999\u7687\",\"88\":\"\u53a8\u5e08\u6d53\u6c64\",\"89\":\"\u6d53\u6c64\u5b9d-\u8001\u6bcd\u9e21\",\"90\":\"\u6d53\u6c64\u5b9d-\u725b\u8089\",\"91\":\"\u6d53\u6c64\u5b9d-\u732a\u9aa8\",\"92\":\"\u9ad8\u6c64\",\"93\":\"\u83cc\u83c7\u6c41\",\"94\":\"\u706b\u817f\u6c41\",\"95\":\"\u725b\u8089\u7c89\",\"96\":\"\u725b\u8089\u6c41\",\"97\":\"\u7476\u67f1\u6c41\",\"98\":\"\u677e\u8089\u7c89\",\"99\":\"\u9999\u8fa3\u88f9\u7c89\",\"100\":\"\u9999\u849c\u88f9\u7c89\",\"101\":\"\u7c9f\u7c89\",\"102\":\"ICA\u8c03\u6599-BBQ\",\"103\":\"ICA\u814c\u6599-\u5357\u7f8e\u70e4\u9e21\u8089\",\"104\":\"ICA\u814c\u6599-\u6ce1\u6912\",\"105\":\"\u9c9c\u9732\",\"106\":\"\u8fa3\u9c9c\u9732\",\"107\":\"\u8fa3\u9c9c\u9732\u7cfb\u5217-25kg\",\"108\":\"\u9ebb\u8fa3\u9c9c\u9732\",\"109\":\"\u9178\u8fa3\u9c9c\u9732\",\"110\":\"\u9999\u8fa3\u9c9c\u9732\",\"111\":\"\u6d77\u4e4b\u5473\u9c9c\u9732\",\"112\":\"\u84b8\u9c7c\u8c49\u6cb9\",\"113\":\"\u869d\u6cb9-\u6838\u5fc3\u4ea7\u54c1\",\"114\":\"\u869d\u6cb9-\u975e\u6838\u5fc3\u4ea7\u54c1\",\"115\":\"\u9ed1\u80e1\u6912\u6c41\",\"116\":\"\u5364\u6c34\u6c41\",\"117\":\"\u7172\u4ed4\u9171\",\"118\":\"\u5e72\u9505\u9171\",\"119\":\"\u6d77\u7687\u9171\",\"120\":\"\u6d77\u9c9c\u9171\",\"121\":\"\u6d77\u771f\u9171\",\"122\":\"\u70e7\u8089\u9171\",\"123\":\"\u9999\u8305\u9171\",\"124\":\"\u6851\u5df4\u9171\",\"125\":\"\u51ac\u9634\u529f\u9171\",\"126\":\"\u7ea2\u6c64\u9171\",\"127\":\"\u5b5c\u7136\u8fa3\u9171\",\"128\":\"\u70e7\u6c41\",\"129\":\"\u9ec4\u6c41\u7c89\",\"130\":\"\u767d\u6c41\u5e95\",\"131\":\"\u5976\u6cb9\u6c99\u53f8\",\"132\":\"\u756a\u8304\u98ce\u5473\u6c41\",\"133\":\"\u756a\u8304\u788e\u7c92\",\"134\":\"ICA\u6c41\u9171\",\"135\":\"\u9e21\u7c89-\u6e05\u771f\",\"136\":\"\u9e21\u7cbe-\u6e05\u771f\u6838\u5fc3\u4ea7\u54c1\",\"137\":\"\u9e21\u7cbe-\u6e05\u771f\u975e\u6838\u5fc3\u4ea7\u54c1\",\"138\":\"\u756a\u8304\u6c99\u53f8\",\"139\":\"\u86cb\u9ec4\u9171\",\"140\":\"\u5343\u5c9b\u9171\",\"141\":\"\u9c9c\u7f8e\u6c99\u62c9\u9171\",\"142\":\"\u9999\u751c\u6c99\u62c9\u9171\",\"143\":\"\u4e13\u4e1a\u70f9\u8c03\u6c99\u62c9\u9171\",\"144\":\"\u6c49\u5821\u6c99\u62c9\u9171\",\"145\":\"ICA\u5fc5\u80dc\u5ba2\u5343\u5c9b\u9171\",\"146\":\"ICA\u6d77\u9c9c\u631e\u631e\u6c99\u62c9\u9171\",\"147\":\"ICA\u5377\u5fc3\u83dc\u7528\u6c99\u62c9\u9171\",\"148\":\"ICA\u5976\u9999\u6c99\u62c9\u9171\",\"149\":\"ICA\u5343\u5c9b\u9171\",\"150\":\"ICA\u9178\u5976\u98ce\u5473\u6c99\u62c9\u9171\",\"151\":\"ICA\u9999\u8349\u82a5\u672b\u6c99\u62c9\u9171\",\"152\":\"ICA\u9999\u8fa3\u9e21\u817f\u6c49\u5821\u9171\",\"153\":\"ICA\u7389\u7c73\u6c99\u62c9\u9171\",\"154\":\"\u751c\u70b9\",\"155\":\"ICA\u6c64\",\"156\":\"\u5976\u6cb9\u8611\u83c7\u6c64\",\"157\":\"\u51b0\u723d\u8336\",\"158\":\"\u8336\u5305\",\"159\":\"\u8f66\u4ed4\",\"160\":\"\u9ec4\u724c\u7cbe\u9009\u7ea2\u8336\",\"161\":\"\u62ff\u94c1\u5976\u8336\",\"162\":\"\u5976\u8336\",\"163\":\"\u6d53\u7f29\u6db2\",\"164\":\"\u4e09\u89d2\u8336\u5305\",\"165\":\"\u6563\u8336\",\"166\":\"\u82f1\u5f0f\u679c\u8336\",\"167\":\"\u81fb\u53f6\u7cfb\u5217\",\"168\":\"\u4e2d\u5f0f\u8336\u5305\",\"169\":\"\u5c0a\u8403\u4e4b\u9009\u4e09\u89d2\u8336\u5305\",\"170\":\"\u9075\u4e49\u7cfb\u5217\"}"
    }

    /**
     * The TypeToken keeps the generic Map<String, String> type for Gson, so keys stay strings such
     * as "12" and appendId can look up the raw pieces of a split id.
     */
    private val map: Map<String, String> by lazy {
        Gson().fromJson(contentJson, object : TypeToken<Map<String, String>>() {}.type)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_formula_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not get a second observer, and callbacks run only while
        // requireView() can return a view.
        mViewModel.makeMethodLiveData.observe(viewLifecycleOwner, Observer {
            // Only SUCCESS changes the screen; every other state leaves the make-method text as it
            // was.
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    // A success with no payload returns from the lambda and leaves the view
                    // untouched.
                    val makeMethodDto = it.t ?: return@Observer

                    // Each call adds a green title, a newline, the content and a newline. The last
                    // call passes false, so the text has no trailing blank line.
                    SpannableStringBuilder().let { builder ->

                        if (mFormulaDto!!.typeId == 20L) {
                            // In Kotlin a member overload wins over an extension, so these calls
                            // reach the private append below only because SpannableStringBuilder
                            // has no member that takes (String, String?) or (String, String?,
                            // Boolean).
                            builder.append("调制工具", makeMethodDto.modulationTool)
                                .append("应用手法", makeMethodDto.applicationTechnique)
                                .append("制作步骤", makeMethodDto.cookingSteps)
                                .append("饮品成本(元)", makeMethodDto.drinkCost)
                                .append("立顿产品成本(元)", makeMethodDto.lidunCost, false)
                        } else {
                            builder.append("菜式名称", makeMethodDto.cuisine)
                                .append("菜肴种类", makeMethodDto.cuisineType)
                                .append("烹饪时间(分钟)", makeMethodDto.cookingTime)
                                .append("主料(克)", makeMethodDto.mainMaterial)
                                .append("辅料(克)", makeMethodDto.assistMaterial)
                                .append("小料(克)", makeMethodDto.smallMaterial)
                                .append("调味料(克)", makeMethodDto.flavorMaterial)
                                .append("原材料腌制", makeMethodDto.rawMaterialsPickling)
                                .append("原材料预制", makeMethodDto.rawMaterialsPrefabrication)
                                .append("酱汁配方", makeMethodDto.sauceRecipe)
                                .append("酱汁使用惠益", makeMethodDto.sauceUseBenefits)
                                .append("ufs产品在酱汁的使用惠益", makeMethodDto.ufsUseBenefits)
                                .append("烹饪步骤", makeMethodDto.cookingSteps)
                                .append("(创作心得)菜肴的价值感体现", makeMethodDto.creativeExperience)
                                .append("衍生菜肴", makeMethodDto.derivedCuisine)
                                .append("建议零售价(元)", makeMethodDto.retailPrice)
                                .append("菜肴成本(40%)(元)", makeMethodDto.cuisineCostPrice)
                                .append("调味料成本价(元)", makeMethodDto.flavorCostPrice)
                                .append("应用客户", makeMethodDto.userName, false)
                        }

                        // The builder is set directly, so its ForegroundColorSpans stay in place
                        // on the titles.
                        requireView().findViewById<TextView>(R.id.tv_make_method).text = builder
                    }
                }
                else -> {
                }
            }
        })
        // Runs after the observer is registered; it starts the make-method request and fills the
        // detail block.
        update()
    }

    private fun update() {
        // Without an argument, both text views keep their layout contents and no request is made.
        mFormulaDto?.let {
            // The result comes back only through makeMethodLiveData, which is handled in
            // onViewCreated.
            mViewModel.getMakeMethod(it.makeMethodId)

            if (it.typeId == 20L) {
                SpannableStringBuilder().let { builder ->
                    builder.appendId("配方类型", it.typeId.toString())
                        .appendId("适合渠道(菜系)", it.channelIds)
                        .appendId("UFS产品", it.ufsProductId, "|")
                        .appendId("配料", it.batching, "，", false)

                    requireView().findViewById<TextView>(R.id.tv_detail).text = builder
                }

                // Visibility is set in both branches, so the sell-point views never depend on the
                // layout's default.
                requireView().findViewById<TextView>(R.id.tv_sell_point_title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_sell_point).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_sell_point).text = it.sellPoint
            } else {
                SpannableStringBuilder().let { builder ->
                    builder
                        .appendId("配方类型", it.typeId.toString())
                        .appendId("适合渠道(菜系)", it.channelIds)
                        .appendId("烹饪方式", it.wayIds)
                        .appendId("原材料", it.rawMaterialIds)
                        .appendId("UFS产品", it.ufsProductId, hasN = false)

                    requireView().findViewById<TextView>(R.id.tv_detail).text = builder
                }
                requireView().findViewById<TextView>(R.id.tv_sell_point_title).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_sell_point).visibility = View.GONE
            }
        }
    }

    /**
     * Records the start offset, appends the title and colors it, then splits id on commas, drops
     * empty pieces and joins the label of each piece with delimiters. For example, "3,,5" splits
     * into "3", "" and "5" and renders as map["3"] + "、" + map["5"]. A null id writes only the
     * title and a newline.
     */
    private fun SpannableStringBuilder.appendId(title: String, id: String?, delimiters: String = "、", hasN: Boolean = true): SpannableStringBuilder {
        val tmp = length
        append(title)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after the title from taking the
        // color. context!! throws if the fragment is not attached.
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color_green)), tmp, tmp + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append("\n")
        var appended = false
        id?.split(",")?.forEachIndexed { index, str ->
            if (str.isNotEmpty()) {
                // The delimiter goes before every kept piece except the first, so skipped empty
                // pieces never produce doubled delimiters.
                if (appended) append(delimiters)
                appended = true
                // A key missing from map adds nothing, but the delimiter before it is still
                // written.
                append(map[str] ?: "")
            }
        }

        if (hasN)
            append("\n")

        return this
    }

    /**
     * Works like appendId but writes content as it is, with no splitting or map lookup; null
     * content leaves an empty line under the title.
     */
    private fun SpannableStringBuilder.append(title: String, content: String?, hasN: Boolean = true): SpannableStringBuilder {
        val tmp = length
        append(title)
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color_green)), tmp, tmp + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append("\n")
        append(content ?: "")

        if (hasN)
            append("\n")

        return this
    }
}
