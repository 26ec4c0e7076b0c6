package com.raldeto.ufs.ui.community.formula

/**
 * Every field is a nullable String defaulting to "", so readers must treat both null and empty as
 * "no value". Costs, prices and cooking time are kept as text and need parsing before any
 * arithmetic.
 */
data class MakeMethodDto(
      val modulationTool: String? = "",//调制工具 string
      val applicationTechnique: String? = "",//应用手法 string
      val cookingSteps: String? = "",//烹饪步骤 string
      val drinkCost: String? = "",//饮品成本 string
      val lidunCost: String? = "",//利盾成本 string
      val cuisine: String? = "",//菜品名称 string
      val cuisineType: String? = "",//菜品种类 string
      val cookingTime: String? = "",//烹饪时长 string
      val mainMaterial: String? = "",//主料原料 string
      val assistMaterial: String? = "",//辅料原料 string
      val smallMaterial: String? = "",//小料原料 string
      val flavorMaterial: String? = "",//风味原料 string
      val rawMaterialsPickling: String? = "",//主料腌渍 string
      val rawMaterialsPrefabrication: String? = "",//主料预制 string
      val sauceRecipe: String? = "",//风味酱汁 string
      val sauceUseBenefits: String? = "",//风味酱应用优势 string
      val ufsUseBenefits: String? = "",//UFS应用优势 string
      val creativeExperience: String? = "",// 创意体验 string
      val derivedCuisine: String? = "",//餐品衍生方向 string
      val retailPrice: String? = "",//中岛售卖价 string
      val cuisineCostPrice: String? = "",//餐品成本 string
      val flavorCostPrice: String? = "",//风味成本 string
  val userName: String? = "",//用户name string
)
