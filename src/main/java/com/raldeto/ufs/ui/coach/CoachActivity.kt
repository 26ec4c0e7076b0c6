/*
 * Opens a coach screen for the user passed in the launching intent and hosts one CoachMainFragment
 * in it. start() puts a UserInfoDto extra, built from the logged-in user when none is given, and
 * the activity reads that extra lazily. onCreate sets the layout, picks the title by comparing
 * that user's id with the logged-in user's id, and then shows the fragment. The fragment is looked
 * up by tag first, so one that the fragment manager restored is reused instead of a second one
 * being added.
 */
package com.raldeto.ufs.ui.coach

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto

class CoachActivity :BaseActivity(){
    private val mUserInfoDto: UserInfoDto by lazy{
        intent.getParcelableExtra<UserInfoDto>("UserInfoDto")
    }
    companion object{
        fun start(context: Context,userInfoDto: UserInfoDto? = null){
            val intent = Intent(context, CoachActivity::class.java)
            // Falls back to the logged-in user when no user info is given
            intent.putExtra("UserInfoDto", userInfoDto ?: UserApp.user?.run{
                UserInfoDto(userId,fUserId, nickName = nickName, login = username,divisionName = divisionName,regionName = regionName, subRegionName = subregionName)
            })
            context.startActivity(intent)
        }
    }
    /**
     * Reading this property inside the show transaction first commits a separate add transaction
     * into R.id.content when no tagged fragment exists.
     */
    private val mCoachMainFragment: CoachMainFragment by lazy{
        (supportFragmentManager.findFragmentByTag(CoachMainFragment.TAG) as CoachMainFragment?
                ?: CoachMainFragment.newInstance(mUserInfoDto).apply {
                    supportFragmentManager.beginTransaction().add(R.id.content, this, CoachMainFragment.TAG).commit()
                })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cocah)
        val titleTextView = findViewById<TitleView>(R.id.title_view)
        val userId = mUserInfoDto.userId
        // Uses the fixed label when the ids match; otherwise the nickname is put in front of the
        // plan suffix.
        titleTextView.setTitleText(
                when{ userId == UserApp.user?.userId-> "明星教练"
                    else-> "${mUserInfoDto.nickName}的计划"
                })
        showCoachMainFragment()
    }

    private fun showCoachMainFragment(){
        supportFragmentManager.beginTransaction().show(mCoachMainFragment).commit()
    }

}
