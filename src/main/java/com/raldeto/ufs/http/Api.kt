/*
 * Declares the app's whole HTTP contract with its backend as one Retrofit interface: sign-in and
 * password recovery, courses and coursewares, surveys and exams, offline classes, notices, the
 * community areas (activities, cases, questions, formulas) with their comments and replies, H5
 * records, approvals and coaching plans. A caller invokes a method and gets a Single. On
 * subscription, Retrofit builds the request from the method's annotations and parses the reply
 * into BaseResult holding the named DTO. Some defaults read UserApp.user each time they are
 * applied and fall back to 0L or an empty string when it is null. Paged lists take pg and ps, and
 * ps is often 20 by default.
 */
package com.raldeto.ufs.http

import com.raldeto.ufs.UserApp
import com.raldeto.ufs.ui.H5.HtmlAllRecordDto
import com.raldeto.ufs.ui.H5.HtmlNodeRecordDto
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.H5.HtmlUpdateNodeRecordDto
import com.raldeto.ufs.ui.H5.HtmlUpdatePrizeDto
import com.raldeto.ufs.ui.H5.HtmlUserRankDto
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.ability.person.AbilityPersonDto
import com.raldeto.ufs.ui.account.CodeDto
import com.raldeto.ufs.ui.account.login.LoginDto
import com.raldeto.ufs.ui.coach.CanFillReportDto
import com.raldeto.ufs.ui.coach.CoachMonthPlan
import com.raldeto.ufs.ui.coach.CoachPlanDto
import com.raldeto.ufs.ui.coach.CoachPlanTypeDto
import com.raldeto.ufs.ui.coach.CoachProgressDto
import com.raldeto.ufs.ui.coach.customer.CustomerDto
import com.raldeto.ufs.ui.coach.customer.MemberDto
import com.raldeto.ufs.ui.coach.history.CoachPlanHistoryResultDto
import com.raldeto.ufs.ui.coach.subordinate.CoachSubordinateDto
import com.raldeto.ufs.ui.coach.team.CoachTeamDto
import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto
import com.raldeto.ufs.ui.coach.template.ReportDetailDto
import com.raldeto.ufs.ui.coach.template.ReportFormCommitDto
import com.raldeto.ufs.ui.coach.template.ReportInspectCommitDto
import com.raldeto.ufs.ui.community.activities.ActivitiesDto
import com.raldeto.ufs.ui.community.activities.PlayingDto
import com.raldeto.ufs.ui.community.casecenter.CaseCategoryAllDto
import com.raldeto.ufs.ui.community.casecenter.CaseDto
import com.raldeto.ufs.ui.community.comment.CommentDto
import com.raldeto.ufs.ui.community.comment.ReplyDto
import com.raldeto.ufs.ui.community.formula.FormulaDto
import com.raldeto.ufs.ui.community.formula.MakeMethodDto
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDto
import com.raldeto.ufs.ui.community.questionanswer.QuestionCategoryAllDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.classroom.OfflineUnitCoursewareDto
import com.raldeto.ufs.ui.course.detail.CourseClassesInfoDto
import com.raldeto.ufs.ui.course.detail.CourseDetailDto
import com.raldeto.ufs.ui.course.detail.StageDto
import com.raldeto.ufs.ui.course.detail.UnitDto
import com.raldeto.ufs.ui.course.detail.UserSignDto
import com.raldeto.ufs.ui.course.ware.CoursewareDto
import com.raldeto.ufs.ui.course.ware.exam.AssDto
import com.raldeto.ufs.ui.course.ware.exam.AssInfoDto
import com.raldeto.ufs.ui.course.ware.survey.SpecialSurveyDto
import com.raldeto.ufs.ui.course.ware.survey.SurveyAnswerDto
import com.raldeto.ufs.ui.course.ware.survey.SurveyQuestionDto
import com.raldeto.ufs.ui.main.BannerNoticeDto
import com.raldeto.ufs.ui.main.CollegeCharterDto
import com.raldeto.ufs.ui.main.IsFinishBaseProgram
import com.raldeto.ufs.ui.main.SystemMsgDto
import com.raldeto.ufs.ui.task.LearningTaskDto
import com.raldeto.ufs.ui.user.MyStudyRecordDto
import com.raldeto.ufs.ui.user.UnreadNoticeDto
import com.raldeto.ufs.ui.user.UserAccountDto
import com.raldeto.ufs.ui.user.UserDetailsDto
import com.raldeto.ufs.ui.user.UserDto
import com.raldeto.ufs.ui.user.approve.ApproveDto
import com.raldeto.ufs.ui.user.certification.CertificationDto
import com.raldeto.ufs.ui.user.message.MessageCommentCountDto
import com.raldeto.ufs.ui.user.message.MessageCommentDto
import com.raldeto.ufs.ui.user.message.MessageNotificationDto
import com.raldeto.ufs.ui.user.rank.IntegralDto
import com.raldeto.ufs.ui.user.rank.LoginDaysDto
import com.raldeto.ufs.ui.user.rank.MyPassRateDto
import com.raldeto.ufs.ui.user.rank.MyStudyListDto
import com.raldeto.ufs.ui.user.setting.CheckVersionDto

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/user/login")
    fun login(
        @Field("login") account: String,
        @Field("password") password: String?,
        @Field("clientId") clientId: String?
    ): Single<BaseResult<LoginDto>>

    /**
     * 登出接口
     */
    @GET("authapi/user/logout")
    fun logout(): Single<BaseResult<Any>>

    /**
     * 发送推送token
     */
    @FormUrlEncoded
    @POST("/authapi/user/clientId")
    fun postClientId(@Field("clientId")clientId:String)
            : Single<BaseResult<Any>>

    /**
     * 上传用户行为
     */
    @FormUrlEncoded
    @POST("/authapi/visit")
    fun behaviorRecord(@Field("type") type:Int) : Single<BaseResult<Any>>
    /**
     * 个人信息接口
     */
    @GET("authapi/userdetail")
    fun userDetail(): Single<BaseResult<UserDetailsDto>>

    /**
     * 个人账户信息接口
     */
    @GET("authapi/user/info")
    fun userAccount(): Single<BaseResult<UserAccountDto>>

    /**
     * 个人中心·验证当前账号是否存在
     */
    @FormUrlEncoded
    @POST("api/user/login/account")
    fun validateAccount(@Field("login") account: String): Single<BaseResult<UserDto>>

    /**
     * 个人中心·重置密码
     */
    @FormUrlEncoded
    @POST("authapi/user/resetpwd")
    fun resetPwd(
        @Field("oldPassword") oldPassword: String?,
        @Field("newPassword") newPassword: String?,
        @Field("repeatPassword") repeatPassword: String?
    ): Single<BaseResult<Any>>

    /**
     * 个人中心·手机找回密码
     */
    @POST("api/user/validatecode/{mobile}/{userId}")
    fun sendPhoneCodeRetrieving(
        @Path("mobile") phone: String,
        @Path("userId") userId: String
    ): Single<BaseResult<CodeDto>>

    /**
     * 激活账号
     */
    @FormUrlEncoded
    @PUT("api/user/account/verified")
    fun sendActivateEmailCode(
        @Field("login") account: String,
        @Field("email") email: String
    ): Single<BaseResult<CodeDto>>

    /**
     * 个人中心·邮件找回密码
     */
    @FormUrlEncoded
    @POST("api/user/email/validatecode")
    fun sendEmailCodeRetrieving(
        @Field("email") email: String,
        @Field("userId") userId: String
    ): Single<BaseResult<CodeDto>>

    /**
     * 个人中心·找回密码
     */
    @FormUrlEncoded
    @POST("/api/findpwd/checkaccount")
    fun retrievingPassword(
        @Field("login") account: String,
        @Field("code") code: String?,
        @Field("newPassword") newPassword: String?,
        @Field("repeatPassword") repeatPassword: String?
    ): Single<BaseResult<Any>>

    /**
     * 个人中心·账号检查
     */
    @FormUrlEncoded
    @POST("api/findpwd/checkaccount")
    fun checkAccount(
        @Field("login") account: String,
        @Field("code") code: String,
        @Field("newPassword") newPassword: String,
        @Field("repeatPassword") repeatPassword: String
    ): Single<BaseResult<LoginDto>>

    /**
     * 个人中心·激活账号
     */
    @FormUrlEncoded
    @POST("/api/active/account")
    fun activateAccount(
        @Field("login") account: String,
        @Field("code") code: String,
        @Field("newPassword") newPassword: String,
        @Field("repeatPassword") repeatPassword: String,
        @Field("mobile") phone: String
    ): Single<BaseResult<Any>>

    /**
     * 个人中心·修改绑定手机号
     */
    @FormUrlEncoded
    @PUT("authapi/user/newmobile")
    fun modifyPhoneNumber(
        @Field("mobile") mobile: String,
        @Field("userId") userId: Long
    ): Single<BaseResult<Any>>

    /**
     * 个人中心·更换头像
     */
    @FormUrlEncoded
    @POST("authapi/user/face")
    fun changePhoto(@Field("face") account: String): Single<BaseResult<Any>>

    /**
     * 我的学习进度接口
     */
    @GET("authapi/user/programstatus/detail")
    fun studyRecord(@Query("pg") pg: Int, @Query("ps") ps: Int):
            Single<BaseResult<BasePagingDto<MyStudyRecordDto>>>

    /**
     * 提交题目
     */
    @FormUrlEncoded
    @POST("authapi/assessment/editquestanswer/editquestanswer/{assId}/{sessionId}/{time}")
    fun commitAssAnswer(
        @Field("questAnswerVOList") questAnswerVOList: String,
        @Path("assId") assId: Long,
        @Path("sessionId") sessionId: Long,
        @Path("time") time: Int)
            : Single<BaseResult<AssInfoDto>>

    /**
     * 积分记录接口
     */
    @GET("authapi/user/point/detail")
    fun integral(@Query("pg") pg: Int, @Query("ps") ps: Int):
            Single<BaseResult<BasePagingDto<IntegralDto>>>

    /**
     * 用户开始学习接口
     */
    @POST("authapi/program/learning/{courseId}")
    fun startLearning(@Path("courseId") programId: Long):
            Single<BaseResult<Any>>

    /**
     * 用户积分接口
     */
    @POST("authapi/user/checkin")
    fun dailyCheckIn(): Single<BaseResult<Any>>

    /**
     * 获取每日首次登录记录接口
     */
    @GET("authapi/user/checkin")
    fun checkin(@Query("pg") pg: Int, @Query("ps") ps: Int):
            Single<BaseResult<BasePagingDto<LoginDaysDto>>>

    /**
     * 我的通过率接口
     */
    @GET("/authapi/user/learnpercent")
    fun passRate(
            @Query("pg") pg: Int,
            @Query("ps") ps: Int):
            Single<BaseResult<MyPassRateDto>>

    /**
     * 系统消息接口
     */
    @GET("/authapi/popup")
    fun getSystemMsg(): Single<BaseResult<SystemMsgDto>>

    /**
     * 未读通知
     */
    @GET("authapi/unread/notice")
    fun getUnreadNotice(): Single<BaseResult<UnreadNoticeDto>>

    /**
     * 签到时章程数据接口
     */

    @GET("/authapi/navigation")
    fun getCollegeCharter(): Single<BaseResult<List<CollegeCharterDto>>>

    /**
     * 获取上方公告
     */

    @GET("/authapi/sys/notice/getUpNotice")
    fun getUpNotice(): Single<BaseResult<List<BannerNoticeDto>>>

    /**
     * 获取下方公告
     */

    @GET("/authapi/sys/notice/getDownNotice")
    fun getDownNotice(): Single<BaseResult<List<BannerNoticeDto>>>

    /**
     * 增加公告阅读数
     */

    @PUT("/authapi/sys/notice/readnum")
    fun addReadNum(@Query("noticeId") noticeId: String?): Single<BaseResult<Any>>

    /**
     * 任务榜数据接口
     */
    @GET("authapi/user/task")
    fun taskList(): Single<BaseResult<List<LearningTaskDto>>>

    /**
     * 获取课程分类
     */
    @GET("/authapi/programcate/level/{level}/{type}")
    fun getCourseCategory(
        @Path("level") level: Int,
        @Path("type") type: String
    ): Single<BaseResult<List<SimpleTagDto>>>

    /**
     * 获取课程列表
     */
    @POST("authapi/program/list")
    fun getCourseList(
        @Body map: Map<String, @JvmSuppressWildcards Any> = emptyMap(),
        @Query("searchText") searchText: String? = null,
        @Query("pg") pg: Int, @Query("ps") ps: Int = 20
    ): Single<BaseResult<BasePagingDto<CourseDto>>>

    /**
     * 获取学习跟踪列表
     */
    @GET("/authapi/communityStudy/list")
    fun studyLength(@Query("pg") pg: Int, @Query("ps") ps: Int)
            : Single<BaseResult<BasePagingDto<MyStudyListDto>>>

    /**
     * 上传社区学习时长
     */
    @PUT("/authapi/communityStudy")
    fun communityStudy(
        @Query("moduleType") moduleType: Int,
        @Query("moduleId") moduleId: Long,
        @Query("second") second: Int
    ): Single<BaseResult<Any>>

    /**
     * 查询课程是否更新
     */
    @GET("/authapi/program/change/{programId}")
    fun getCourseChange(@Path("programId") courseId: Long)
            : Single<BaseResult<Boolean>>

    /**
     * 获取课程详情接口
     */
    @GET("authapi/program/info/{courseId}")
    fun getCourseDetail(@Path("courseId") programId: Long)
            : Single<BaseResult<CourseDetailDto>>

    /**
     * 增加浏览次数
     */
    @POST("/authapi/program/read/{programId}")
    fun getCourseWatchNum(@Path("programId") courseId: Long)
            : Single<BaseResult<Any>>

    /**
     * 课程收藏接口
     */
    @FormUrlEncoded
    @POST("/authapi/program/like")
    fun courseCollect
                (
        @Field("programId") programId: Long,
        @Field("type") type: String = CourseTypeEnum.SENIOR.type
    )
            : Single<BaseResult<Any>>

    /**
     * 我的收藏课程接口
     */
    @GET("authapi/program/like/list")
    fun courseList(@Query("pg") pg: Int, @Query("ps") ps: Int = 20, @Query("searchText") searchText: String? = null)
            : Single<BaseResult<BasePagingDto<CourseDto>>>

    /**
     * 取消课程收藏
     */
    @FormUrlEncoded
    @POST("/authapi/program/dislike")
    fun courseUnCollect(
        @Field("programId") programId: Long
    )
            : Single<BaseResult<Any>>

    /**
     * 课程阶段接口
     */
    @GET("authapi/stage/info/{courseId}")
    fun getCourseStage(@Path("courseId") programId: Long)
            : Single<BaseResult<List<StageDto>>>

    /**
     * 根据阶段id查询单元信息
     */
    @GET("/authapi/unit/info/{stageId}")
    fun getStageCourseware(@Path("stageId") stageId: Long)
            : Single<BaseResult<List<UnitDto>>>

    /**
     * 获取单元详情
     */
    @GET("/authapi/share/unit/info/{courseId}")
    fun getCourseCourseware(@Path("courseId") programId: Long)
            : Single<BaseResult<List<UnitDto>>>

    /**
     * 根据单元id查询课件列表
     */
    @GET("/authapi/unit/ware/info/{unitId}")
    fun getUnitCourseware(@Path("unitId") unitId: Long)
            : Single<BaseResult<List<CoursewareDto>>>

    /**
     * 根据课件id查询课件详情
     */
    @GET("authapi/ware/info/{wareId}")
    fun getCoursewareDetail(@Path("wareId") wareId: Long)
            : Single<BaseResult<CoursewareDto>>

    /**
     * 获取单元id
     */
    @GET("/authapi/senior/unit/{courseId}")
    fun getSeniorUnitId(@Path("courseId") programId: Long)
            : Single<BaseResult<Long>>

    /**
     * 课件学习时长统计接口
     */
    @FormUrlEncoded
    @POST("/authapi/ware/study/time")
    fun studyTime(@Field("wareId") wareId: Long, @Field("time") time: Int
                  , @Field("userId") userId: Long = UserApp.user?.userId ?: 0L)
            : Single<BaseResult<Any>>

    /**
     * 统计单个课件报名状态
     */
    @FormUrlEncoded
    @POST("/authapi/program/study")
    fun finishStudy(
        @Field("wareId") wareId: Long,
        @Field("userId") userId: Long = UserApp.user?.userId ?: 0L,
        @Field("studyStatus") studyStatus: String = "finish"
    ): Single<BaseResult<Any>>

    /**
     * 单个课件-问卷报名调查
     */
    @GET("/authapi/questions/specialSurvey/{programId}/{classId}")
    fun getSpecialSurvey(
        @Path("programId") programId: Long,
        @Path("classId") classId: Long
    ): Single<BaseResult<List<SpecialSurveyDto>>>

    /**
     * 提交问卷报名调查
     */
    @POST("/authapi//questions/specialSurvey")
    fun commitSpecialSurveyAnwer(@Body answer: Map<String, String>): Single<BaseResult<Any>>

    /**
     * 获取特殊问卷的答案
     */
    @GET("authapi/questions/answer/specialSurvey/{programId}")
    fun getSpecialSurveyAnswer(
        @Path("programId") programId: Long
    ): Single<BaseResult<List<SpecialSurveyDto>>>

    /**
     * 获取问卷题目
     */
    @GET("/authapi/questions/survey/{surveyId}/2")
    fun getSurvey(@Path("surveyId") surveyId: Long): Single<BaseResult<List<SurveyQuestionDto>>>

    /**
     * 获取问卷答案
     */
    @GET("/authapi/questions/surveys/assessment/{surveyId}")
    fun getSurveyAnswer(@Path("surveyId") surveyId: Long): Single<BaseResult<List<SurveyQuestionDto>>>

    /**
     * 提交问卷答案
     */
    @POST("/authapi/questions/survey/assessment")
    fun commitSurveyAnwer(@Body answer: List<SurveyAnswerDto>): Single<BaseResult<Any>>

    /**
     * 获取考试接口
     */
    @POST("/authapi/{assId}/questions/findassessmentsquestionlist")
    fun getAssessment(
            @Path("assId") assId: Long
    ): Single<BaseResult<AssDto>>

    /**
     * 获取测试列表
     */
    @POST("/authapi/{assId}/questions/answers/findstudentassesssessionslist")
    fun checkAssessment(@Path("assId") assId: Long): Single<BaseResult<List<AssDto>>>

    /**
     * 签到
     */
    @GET("authapi/scanQRcodeSign/{classroomId}/{classId}/{programId}")
    fun signinOffline(
        @Path("classroomId") classroomId: Long,
        @Path("classId") classId: Long,
        @Path("programId") programId: Long
    ): Single<BaseResult<Any>>

    /**
     * 请假
     */
    @FormUrlEncoded
    @POST("authapi/leaveApply")
    fun leaveOffline(
        @Field("programId") programId: Long,
        @Field("classId") classId: Long,
        @Field("reason") reason: Int
    ): Single<BaseResult<Any>>

    /**
     * Sends a form-encoded PUT with two fields: the record id and stuStatus. stuStatus defaults to
     * 4, so a caller that passes only id always sends that value, and passing a second argument
     * overrides it. Both fields are non-null Longs, so each is always present in the form body.
     * The Single emits BaseResult<Any>, so callers get only the wrapper's outcome and no typed
     * payload. The method has no KDoc of its own. The comment just above it belongs to
     * leaveOffline, which posts programId, classId and a reason code to a different path.
     */
    @FormUrlEncoded
    @PUT("authapi/classmembers/status")
    fun joinOffline(
        @Field("id") id: Long,
        @Field("stuStatus") stuStatus: Long = 4
    ): Single<BaseResult<Any>>

    /**
     * 获取线下课数据
     */
    @GET("/authapi/classes/{programId}")
    fun getOfflineInfo(
        @Path("programId") programId: Long
    ): Single<BaseResult<CourseClassesInfoDto>>

    /**
     *  根据单元id获取课件列表
     */
    @GET("authapi/program/offlineUnit/{programId}/{classId}")
    fun getOfflineUnitCourseware(
        @Path("programId") courseId: Long,
        @Path("classId") classId: Long
    ): Single<BaseResult<OfflineUnitCoursewareDto>>

    /**
     *  线下课签到情况
     */
    @GET("/authapi/getUserSign/{classroomId}")
    fun getOfflineUserSign(@Path("classroomId") classroomId: Long)
            : Single<BaseResult<UserSignDto>>

    /**
     *  获取消息通知列表
     */
    @GET("/authapi/user/notice")
    fun noticeList(@Query("pg") pg: Int, @Query("ps") ps: Int = 20)
            : Single<BaseResult<BasePagingDto<MessageNotificationDto>>>

    /**
     *  查询未读消息通知数量
     */
    @GET("/authapi/user/notice/count")
    fun noticeMessageCount()
            : Single<BaseResult<Int>>

    /**
     *  标记消息通知已读
     */
    @POST("/authapi/user/notice/read")
    fun noticeRead(@Body ids: Map<String, @JvmSuppressWildcards List<String>>)
            : Single<BaseResult<Any>>
    /**
     *  查询用户各类型消息数量
     */
    @GET("/authapi/user/comment/count")
    fun noticeCommentCount()
            : Single<BaseResult<MessageCommentCountDto>>

    /**
     *  查询用户信息评论列表
     */
    @GET("/authapi/user/comment/list")
    fun getMessageCommentList(
        @Query("pg") pg: Int,
        @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<MessageCommentDto>>>

    /**
     *  获取活动列表
     */
    @GET("/authapi/activity")
    fun getActivitiesList(
        @Query("activityName") keyword: String? = null,
        @Query("activityTagId") tagId: Long? = null,
        @Query("status") status: Int? = null,
        @Query("source") source: Int = 0,
        @Query("sortType") sortType: Long = 0,
        @Query("pg") page: Int,
        @Query("ps") ps: Int = 20
    ): Single<BaseResult<BasePagingDto<ActivitiesDto>>>

    /**
     * 删除活动信息
     */
    @DELETE("/authapi/activity/{activityId}")
    fun activitiesDelete(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 收藏活动信息
     */
    @PUT("/authapi/activity/favorite/{activityId}")
    fun activitiesCollect(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞活动信息
     */
    @PUT("/authapi/activity/like/{activityId}")
    fun activitiesLike(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 获取活动标签
     */
    @GET("/authapi/activity/tag")
    fun getActivitiesActivitiesTag()
            : Single<BaseResult<List<SimpleTagDto>>>

    /**
     * 报名活动
     */
    @PUT("/authapi/activityUser/{activityId}")
    fun activitiesSigned(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 下架活动信息
     */
    @PUT("/authapi/activity/unShelve/{activityId}")
    fun activitiesUnShelve(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 置顶活动信息
     */
    @PUT("/authapi/activity/setTop/{activityId}")
    fun activitiesSetTop(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 取消置顶活动信息
     */
    @PUT("/authapi/activity/cancelTop/{activityId}")
    fun activitiesCancelTop(@Path("activityId") activityId: Long)
            : Single<BaseResult<Any>>

    /**
     * 查询正在进行的活动
     */
    @GET("/authapi/activity/begin")
    fun getPlayingActivities()
            : Single<BaseResult<PlayingDto>>

    /**
     * 查询活动详情
     */
    @GET("/authapi/activity/{activityId}")
    fun getActivitiesDetail(@Path("activityId") activityId: Long)
            : Single<BaseResult<ActivitiesDto>>

    /**
     *  发表活动评论信息
     */
    @FormUrlEncoded
    @POST("/authapi/activity/comment")
    fun postActivitiesComment(
        @Field("activityId") caseId: Long,
        @Field("commentContent") content: String,
        @Field("imgUrl") imgUrl: String
    )
            : Single<BaseResult<CommentDto>>

    /**
     *  活动评论列表
     */
    @GET("/authapi/activity/comment/List")
    fun getActivitiesCommentList(
        @Query("activityId") caseId: Long,
        @Query("sortType") sortType: Int,
        @Query("pg") pg: Int,
        @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<CommentDto>>>


    /**
     *  热门评论列表
     */
    @GET("/authapi/activity/comment/better/List")
    fun getActivitiesCommentHotList(
        @Query("activityId") activityId: Long,
        @Query("type") type: Int
    )
            : Single<BaseResult<List<CommentDto>>>

    /**
     *  获取活动评论的子评论
     */
    @GET("/authapi/activity/comment/reply/{commentId}")
    fun getActivitiesCommentReply(
        @Path("commentId") commentId: Long,
        @Query("pg") pg: Int, @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<ReplyDto>>>

    /**
     * 删除活动评论信息
     */
    @DELETE("/authapi/activity/comment/{commentId}")
    fun deleteActivitiesComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞活动评论信息
     */
    @PUT("/authapi/activity/comment/like/{commentId}")
    fun likeActivitiesComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     *  发表活动评论的子评论
     */
    @FormUrlEncoded
    @POST("/authapi/activity/comment/reply")
    fun postActivitiesRelay(
        @Field("commentId") commentId: Long,
        @Field("replyId") replyId: Long?,
        @Field("replyContent") replyContent: String
    )
            : Single<BaseResult<ReplyDto>>

    /**
     * 删除活动评论的子评论
     */
    @DELETE("/authapi/activity/comment/reply/{replyId}")
    fun deleteActivitiesReply(@Path("replyId") replyId: Long)
            : Single<BaseResult<ReplyDto>>

    /**
     *  获取案例目录
     */
    @GET("/authapi/case/category/all")
    fun getCaseCategoryAll()
            : Single<BaseResult<CaseCategoryAllDto>>

    /**
     *  获取案例列表
     */
    @GET("/authapi/case/list")
    fun getCaseList(
        @Query("pg") pg: Int,
        @Query("ps") ps: Int = 20,
        @Query("caseName") keyword: String? = null,
        @Query("firstCategoryId") firstCategoryId: Long? = null,
        @Query("secondCategoryId") secondCategoryId: Long? = null,
        @Query("thirdCategoryId") thirdCategoryId: Long? = null,
        @Query("tagStatus") tagStatus: Boolean? = null,
        @Query("tagId") tagId: Long? = null,
        @Query("sortType") sortType: Long = 0
    )
            : Single<BaseResult<BasePagingDto<CaseDto>>>

    /**
     *  获取案例标签列表
     */
    @GET("/authapi/caseTag")
    fun getCaseActivitiesTag()
            : Single<BaseResult<List<SimpleTagDto>>>

    /**
     *  发表案例评论信息
     */
    @FormUrlEncoded
    @POST("/authapi/case/comment")
    fun postCaseComment(
        @Field("caseId") caseId: Long,
        @Field("commentContent") content: String,
        @Field("imgUrl") imgUrl: String
    )
            : Single<BaseResult<CommentDto>>

    /**
     *  博文评论列表
     */
    @GET("/authapi/case/comment/List")
    fun getCaseCommentList(
        @Query("caseId") caseId: Long,
        @Query("sortType") sortType: Int,
        @Query("pg") pg: Int,
        @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<CommentDto>>>

    /**
     *
     *  博文下热门评论列表
     */
    @GET("/authapi/case/comment/better/List")
    fun getCaseCommentHotList(
        @Query("caseId") caseId: Long,
        @Query("type") type: Int
    )
            : Single<BaseResult<List<CommentDto>>>

    /**
     *  获取博文评论的子评论
     */
    @GET("/authapi/case/comment/reply/{commentId}")
    fun getCaseCommentReply(
        @Path("commentId") commentId: Long,
        @Query("pg") pg: Int, @Query("ps") ps: Int = 20)
            : Single<BaseResult<BasePagingDto<ReplyDto>>>

    /**
     * 删除博文评论信息
     */
    @DELETE("/authapi/case/comment/{commentId}")
    fun deleteCaseComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞博文评论信息
     */
    @PUT("/authapi/case/comment/like/{commentId}")
    fun likeCaseComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     *  发表 博文 评论的子评论
     */
    @FormUrlEncoded
    @POST("/authapi/case/comment/reply")
    fun postCaseRelay(
        @Field("commentId") commentId: Long,
        @Field("replyId") replyId: Long?,
        @Field("replyContent") replyContent: String
    )
            : Single<BaseResult<ReplyDto>>

    /**
     * 删除博文评论的子评论
     */
    @DELETE("/authapi/case/comment/reply/{replyId}")
    fun deleteCaseReply(@Path("replyId") replyId: Long)
            : Single<BaseResult<ReplyDto>>

    /**
     *  删除案例信息
     */
    @DELETE("/authapi/case/{caseId}")
    fun caseDelete(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     *  删除博文草稿箱信息
     */
    @DELETE("/authapi/case/draft/{caseId}")
    fun caseDraftDelete(@Path("caseId") caseId: Long)
            : Single<BaseResult<CaseDto>>

    /**
     *  发布博文草稿
     */
    @PUT("/authapi/case/draft/issue/{caseId}")
    fun releaseCase(@Path("caseId") caseId: Long)
            : Single<BaseResult<CaseDto>>

    /**
     *  收藏案例信息
     */
    @PUT("/authapi/case/favorite/{caseId}")
    fun caseCollect(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     *  点赞案例信息
     */
    @PUT("/authapi/case/like/{caseId}")
    fun caseLike(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     *  我的发布列表
     */
    @GET("/authapi/case/draft/list/search")
    fun getCaseDraft(
        @Query("pg") pg: Int,
        @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<CaseDto>>>

    /**
     * 案例详情
     */
    @GET("/authapi/case/{caseId}")
    fun getCaseDetail(@Path("caseId") caseId: Long)
            : Single<BaseResult<CaseDto>>

    /**
     * 下架
     */
    @PUT("/authapi/case/unShelve/{caseId}")
    fun caseUnShelve(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     * 后台根据id查询案例详情
     */
    @GET("/admapi/case/draft/detail/{caseId}")
    fun getCaseIdDetail(@Path("caseId") caseId: Long)
            : Single<BaseResult<CaseDto>>

    /**
     * 置顶
     */
    @PUT("/authapi/case/setTop/{caseId}")
    fun caseSetTop(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     * 取消置顶
     */
    @PUT("/authapi/case/cancelTop/{caseId}")
    fun caseCancelTop(@Path("caseId") caseId: Long)
            : Single<BaseResult<Any>>

    /**
     *  编辑同时保存博文
     */
    @FormUrlEncoded
    @PUT("/authapi/case/draft")
    fun editCase(
        @Field("id") id: Long,
        @Field("caseName") caseName: String? = null,
        @Field("coverImgUrl") coverImgUrl: String? = null,
        @Field("keyword") keyword: String? = null,
        @Field("highlights") highlights: String? = null,
        @Field("content") content: String? = " ",
        @Field("firstCategoryId") firstCategoryId: Long? = null,
        @Field("secondCategoryId") secondCategoryId: Long? = null,
        @Field("thirdCategoryId") thirdCategoryId: Long? = null,
        @Field("tagStatus") tagStatus: Boolean? = null,
        @Field("tagId") tagId: Long? = null,
        @Field("caseStatus") caseStatus: Int = 3
    ) : Single<BaseResult<CaseDto>>

    /**
     * 发布同时保存博文
     */
    @FormUrlEncoded

    @POST("/authapi/case")
    fun saveCase(
        @Field("caseName") caseName: String,
        @Field("coverImgUrl") coverImgUrl: String,
        @Field("keyword") keyword: String,
        @Field("highlights") highlights: String,
        @Field("content") content: String? = "",
        @Field("firstCategoryId") firstCategoryId: Long? = null,
        @Field("secondCategoryId") secondCategoryId: Long? = null,
        @Field("thirdCategoryId") thirdCategoryId: Long? = null,
        @Field("tagStatus") tagStatus: Boolean? = null,
        @Field("tagId") tagId: Long? = null
    )
            : Single<BaseResult<Any>>

    /**
     * 删除课程评论信息
     */
    @DELETE("/authapi/program/comment/{commentId}")
    fun deleteCourseComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞课程评论信息
     */
    @PUT("/authapi/program/comment/like/{commentId}")
    fun likeCourseComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     *  发表课程评论信息
     */
    @FormUrlEncoded
    @POST("/authapi/program/comment")
    fun postCourseComment(
            @Field("programId") programId: Long,
            @Field("commentContent") content: String,
            @Field("imgUrl") imgUrl: String
    )
            : Single<BaseResult<CommentDto>>

    /**
     *  课程评论列表
     */
    @GET("/authapi/program/comment/List")
    fun getCourseCommentList(
            @Query("programId") programId: Long,
            @Query("sortType") sortType: Int,
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20
    )
            : Single<BaseResult<BasePagingDto<CommentDto>>>

    /**
     * 获取课程评论的子评论
     */
    @GET("/authapi/program/comment/reply/{commentId}")
    fun getCourseCommentReply(
            @Path("commentId") commentId: Long,
            @Query("pg") pg: Int, @Query("ps") ps: Int = 20)
            : Single<BaseResult<BasePagingDto<ReplyDto>>>

    /**
     *  发表课程评论的子评论
     */
    @FormUrlEncoded
    @POST("/authapi/program/comment/reply")
    fun postCourseRelay(
            @Field("commentId") commentId: Long,
            @Field("replyId") replyId: Long?,
            @Field("replyContent") replyContent: String
    )
            : Single<BaseResult<ReplyDto>>

    /**
     * 删除课程评论的子评论
     */
    @DELETE("/authapi/program/comment/reply/{replyId}")
    fun deleteCourseReply(@Path("replyId") replyId: Long)
            : Single<BaseResult<ReplyDto>>

    /**
     * 改变学员课程状态
     */
    @POST("/authapi/change/student/course/status")
    fun updateCourse(@Query("programId") courseId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞课程
     */
    @POST("/authapi/program/upvote/{programId}")
    fun upvoteCourse(@Path("programId") programId: Long): Single<BaseResult<Any>>

    /**
     * 问答相关接口
     */
    /*
    发布问题接口
     */
    @FormUrlEncoded
    @POST("/authapi/qa")
    fun saveQuestion(@Field("questionContent") questionContent: String,
                     @Field("supplyContent") supplyContent: String? = null,
                     @Field("questionType") questionType: String?, @Field("imgUrl") imgUrl: String? = null)
            : Single<BaseResult<Any>>
    /**
     * 问答分类接口
     */
    @GET("authapi/qa/classify/findAll")
    fun questionCategoryAll(): Single<BaseResult<List<QuestionCategoryAllDto>>>

    /**
     * 问题列表接口
     */
    @GET("authapi/qa/list")
    fun questionList(@Query("pg") pg: Int,
                     @Query("ps") ps: Int = 20,
                     @Query("questionType") questionType: Long? = null,
                     @Query("createTime") createTime: String? = null,
                     @Query("creatorId") creatorId: String? = null,
                     @Query("sortType") sortType: Long = 0,
                     @Query("questionContent") questionContent: String? = null
        ): Single<BaseResult<BasePagingDto<QuestionAnswerDto>>>
    /**
     * 问题点赞
     */
    @PUT("/authapi/qa/likenum")
    fun questionLike(@Query("questionId") questionId: Long):
            Single<BaseResult<Any>>
    /**
     * 问题收藏
     */
    @PUT("/authapi/qa/collectionnum")
    fun questionCollect(@Query("questionId") questionId: Long):
            Single<BaseResult<Any>>
    /**
     * 评论热门数据接口
     */
    @GET("/authapi/qa/comment/choice")
    fun getQuestionCommentHotList(@Query("questionId") questionId: Long):
            Single<BaseResult<List<CommentDto>>>
    /**
     * 评论数据接口
     */
    @GET("/authapi/qa/comment/common")
    fun getQuestionCommentList(@Query("questionId") questionId: Long,
                               @Query("sortType") sortType: Int,
                               @Query("pg") pg: Int,
                               @Query("ps") ps: Int = 20
    ):
            Single<BaseResult<BasePagingDto<CommentDto>>>
    /**
     * 评论
     */
    @FormUrlEncoded
    @POST("/authapi/qa/comment")
    fun postQuestionComment(@Field("questionId") questionId: Long,
                            @Field("commentContent") content: String,
                            @Field("imgUrl") imgUrl: String
    ):
            Single<BaseResult<CommentDto>>
    /**
     * 删除回复
     */
    @DELETE("/authapi/qa/reply")
    fun deleteQuestionReply(@Query("replyId") replyId: Long): Single<BaseResult<ReplyDto>>

    /**
     * Sends a DELETE to the Q&A comment path with the comment id in a query parameter named
     * exactly "Id", capital I. The method parameter is called commentId, but only the annotation's
     * string reaches the server, so renaming the Kotlin parameter changes nothing on the wire.
     * There is no body. The reply is parsed as BaseResult<Any>, whereas deleteQuestionReply just
     * above parses a ReplyDto. Callers therefore read only the wrapper's outcome here and must
     * update any list of comments themselves.
     */
    @DELETE("/authapi/qa/comment")
    fun deleteQuestionComment(@Query("Id") commentId: Long): Single<BaseResult<Any>>

    /**
     * 点赞评论
     */
    @PUT("/authapi/qa/comment/like")
    fun likeQuestionComment(@Query("commentId") commentId: Long,
                            @Query("userId") userId: Long = UserApp.user?.userId ?: 0L
    ):
            Single<BaseResult<Any>>
    /**
     * 评论踩一下
     */
    @PUT("/authapi/qa/comment/hate")
    fun unlikeQuestionComment(@Query("commentId") commentId: Long,
                            @Query("userId") userId: Long = UserApp.user?.userId ?: 0L
    ):
            Single<BaseResult<Any>>
    /**
     * 获取评论的回复列表接口
     */
    @GET("/authapi/qa/reply/list")
    fun getQuestionCommentReply(@Query("commentId") commentId: Long,
                                @Query("pg") pg: Int, @Query("ps") ps: Int = 20
    ):
            Single<BaseResult<BasePagingDto<ReplyDto>>>
    /**
     * 回复
     */
    @FormUrlEncoded
    @POST("/authapi/qa/reply")
    fun postQuestionRelay(@Field("commentId") commentId: Long,
                          @Field("replyToId") replyToId: Long?,
                          @Field("replyToName") replyToName: String?,
                          @Field("replyContent") replyContent: String,
                          @Field("replyId") replyId: Long = UserApp.user?.userId ?: 0L,
                          @Field("replyName") replyName: String = UserApp.user?.username ?: ""
    ):
            Single<BaseResult<ReplyDto>>
    /**
     * 置顶
     */
    @PUT("/authapi/qa/stick")
    fun questionStick(@Query("questionId") questionId: Long?)
            : Single<BaseResult<Any>>
    /**
     * 删除
     */
    @DELETE("/authapi/qa")
    fun questionRemove(@Query("questionIdList") questionId: Long? = null)
            : Single<BaseResult<Any>>
    /**
     * 编辑
     */
    @FormUrlEncoded
    @PUT("/authapi/qa")
    fun upDateQuestion(@Field("id") replyId: Long? = null,
                          @Field("supplyContent") supplyContent: String? = ""
    ):
            Single<BaseResult<Any>>
    /**
     * 问题详情
     */
    @GET("/authapi/qa/detail")
    fun questionDetail(@Query("questionId") questionId: Long):
            Single<BaseResult<QuestionAnswerDto>>
    /**
     * 问题用户包添加浏览数
     */
    @PUT("/authapi/qa/pageview")
    fun questionAnswerAddView(@Query("questionId") questionId: Long):
            Single<BaseResult<Any>>

    /**
     * 用户认证信息
     */
    @GET("/authapi/usercertification")
    fun getUserCertification(): Single<BaseResult<List<CertificationDto>>>

    /**
     * 是否完成基础课程
     */
    @GET("/authapi/user/isFinishBaseProgram")
    fun isFinishBaseProgram(): Single<BaseResult<IsFinishBaseProgram>>

    /**
     * 常用工具列表
     */
    @GET("/authapi/sys/favorite/list")
    fun activityList(
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20,
            @Query("type") type: Int = 1,
            @Query("objectName") searchText: String? = null
    ): Single<BaseResult<BasePagingDto<ActivitiesDto>>>

    /**
     * Uses the same favorite-list path as activityList above and differs only in two ways: type
     * defaults to 2, and each page is parsed into FormulaDto. The server receives nothing that
     * says which Kotlin method was called, so the type value alone selects what comes back. A
     * caller that overrides type with a value meant for another list would have those records
     * parsed as FormulaDto. searchText is sent as objectName and left out when null. Paging uses
     * pg with a default page size of 20.
     */
    @GET("/authapi/sys/favorite/list")
    fun formulaList(
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20,
            @Query("type") type: Int = 2,
            @Query("objectName") searchText: String? = null
    ): Single<BaseResult<BasePagingDto<FormulaDto>>>

    /**
     * Uses the same favorite-list path as its three neighbours, with type defaulting to 4 and each
     * page parsed into CaseDto. The default must stay paired with the DTO: the path, the
     * searchText-to-objectName mapping and the pg and ps paging (ps defaults to 20) are identical
     * across all four methods. Only type tells the server which kind of favorite to return. If
     * this number is changed without changing the generic result type, or the reverse, the list is
     * parsed into the wrong fields.
     */
    @GET("/authapi/sys/favorite/list")
    fun caseList(
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20,
            @Query("type") type: Int = 4,
            @Query("objectName") searchText: String? = null
    ): Single<BaseResult<BasePagingDto<CaseDto>>>

    /**
     * The fourth favorite-list variant: type defaults to 3 and records are parsed into
     * QuestionAnswerDto, the same element type that questionList and questionDetail return.
     * Screens can therefore use one item model for favorited questions and for the general
     * question list. The type defaults in the four variants are 1 for activityList, 2 for
     * formulaList, 3 for this method and 4 for caseList, so each number appears once. A null
     * searchText leaves objectName out, so the server receives no name filter.
     */
    @GET("/authapi/sys/favorite/list")
    fun questionAnswerList(
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20,
            @Query("type") type: Int = 3,
            @Query("objectName") searchText: String? = null
    ): Single<BaseResult<BasePagingDto<QuestionAnswerDto>>>

    /**
     * 检查版本更新
     */
    @GET("authapi/versions/{type}")
    fun checkVersion(@Path("type") type: String): Single<BaseResult<CheckVersionDto>>

    /**
     * 配方工艺-配方列表
     */
    @GET("/authapi/recipe/list/search")
    fun getFormulaList(
            @Query("recipeName") keyword: String? = null,
            @Query("typeId") typeId: Long? = null,
            @Query("sortType") sortType: Long = 0,
            @Query("pg") page: Int,
            @Query("ps") ps: Int = 20
    ): Single<BaseResult<BasePagingDto<FormulaDto>>>

    /**
     * 配方工艺-配方分类
     */
    @GET("/authapi/recipe/category/all")
    fun getFormulaCategory(): Single<BaseResult<List<SimpleTagDto>>>

    /**
     * 配方工艺-配方详情
     */
    @GET("/authapi/recipe/{chId}")
    fun getFormulaDetail(@Path("chId") chId: Long): Single<BaseResult<FormulaDto>>

    /**
     * 配方工艺-制作方法数据
     */
    @GET("/authapi/make/getMakeMethod/{makeMethodId}")
    fun getMakeMethod(@Path("makeMethodId") makeMethodId: Long): Single<BaseResult<MakeMethodDto>>

    /**
     * 发表-配方评论
     */
    @FormUrlEncoded
    @POST("/authapi/recipe/comment")
    fun postFormulaComment(
            @Field("chId") chId: Long,
            @Field("commentContent") content: String,
            @Field("imgUrl") imgUrl: String
    ): Single<BaseResult<CommentDto>>

    /**
     * 配方评论列表
     */
    @GET("/authapi/recipe/comment/List")
    fun getFormulaCommentList(
            @Query("chId") chId: Long,
            @Query("sortType") sortType: Int,
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20
    ): Single<BaseResult<BasePagingDto<CommentDto>>>

    /**
     * 热评评论列表
     */
    @GET("/authapi/recipe/comment/better/List/{chId}")
    fun getFormulaCommentHotList(
            @Path("chId") chId: Long
    )
            : Single<BaseResult<List<CommentDto>>>

    /**
     * 获取配方评论的子评论
     */
    @GET("/authapi/recipe/comment/reply/{commentId}")
    fun getFormulaCommentReply(
            @Path("commentId") commentId: Long,
            @Query("pg") pg: Int, @Query("ps") ps: Int = 20)
            : Single<BaseResult<BasePagingDto<ReplyDto>>>

    /**
     * 发表配方评论的子评论
     */
    @FormUrlEncoded
    @POST("/authapi/recipe/comment/reply")
    fun postFormulaRelay(
            @Field("commentId") commentId: Long,
            @Field("replyId") replyId: Long?,
            @Field("replyContent") replyContent: String
    )
            : Single<BaseResult<ReplyDto>>

    /**
     * 删除配方评论的子评论
     */
    @DELETE("/authapi/recipe/comment/reply/{replyId}")
    fun deleteFormulaReply(@Path("replyId") replyId: Long)
            : Single<BaseResult<ReplyDto>>

    /**
     * 删除配方评论信息
     */
    @DELETE("/authapi/recipe/deleteComment/{commentId}")
    fun deleteFormulaComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞配方评论信息
     */
    @PUT("/authapi/recipe/comment/like/{commentId}")
    fun likeFormulaComment(@Path("commentId") commentId: Long)
            : Single<BaseResult<Any>>

    /**
     * 收藏配方信息
     */
    @PUT("/authapi/recipe/favorite/{chId}")
    fun formulaCollect(@Path("chId") chId: Long)
            : Single<BaseResult<Any>>

    /**
     * 点赞配方信息
     */
    @PUT("/authapi/recipe/like/{chId}")
    fun formulaLike(@Path("chId") chId: Long)
            : Single<BaseResult<Any>>

    /**
     * 置顶配方信息
     */
    @PUT("/authapi/recipe/setTop/{chId}")
    fun formulaSetTop(@Path("chId") chId: Long)
            : Single<BaseResult<Any>>

    /**
     * 取消置顶配方信息
     */
    @PUT("/authapi/recipe/cancelTop/{chId}")
    fun formulaCancelTop(@Path("chId") chId: Long)
            : Single<BaseResult<Any>>

    /**
     * 删除配方信息
     */
    @DELETE("/authapi/recipe/delete")
    fun formulaDelete(@Query("recipeIdList") recipeIdList: String)
            : Single<BaseResult<Any>>

    /**
     * 保存H5记录信息
     */
    @POST("/authapi/html/course/ware")
    fun postH5Record(@Body dto: HtmlRecordDto)
            : Single<BaseResult<Any>>

    /**
     * 上传H5其他节点
     */
    @POST("/authapi/node")
    fun nodeH5Record(@Body dto: HtmlNodeRecordDto)
            : Single<BaseResult<Any>>

    /**
     * 获取H5所有记录
     */
    @GET("/authapi/node/{id}/{type}")
    fun getH5AllRecord(@Path("id") id: Long,
                       @Path("type") type: String
    )
            : Single<BaseResult<HtmlAllRecordDto>>

    /**
     * 获取用户领奖的H5记录
     */
    @GET("/authapi/html/course/ware/{id}/{type}")
    fun getH5Record(@Path("id") id: Long,
                       @Path("type") type: String
    )
            : Single<BaseResult<HtmlRecordDto>>

    /**
     * 获取H5用户排名
     */
    @GET("/authapi/courseware/userrank/{id}/{type}")
    fun getH5UserRank(@Path("id") id: Long,
                       @Path("type") type: String
    )
            : Single<BaseResult<HtmlUserRankDto>>

    /**
     * H5用户领取奖品
     */
    @POST("/authapi/courseware/update")
    fun updatePrizeH5Record(@Body dto: HtmlUpdatePrizeDto)
            : Single<BaseResult<Any>>

    /**
     * 上传H5节点记录
     */
    @POST("/authapi/courseware/update")
    fun updateNodeH5Record(@Body dto: HtmlUpdateNodeRecordDto)
            : Single<BaseResult<Any>>

    /**
     * Fetches the list behind the getMyApply path with a GET that has no parameters. The path has
     * no leading slash, so it resolves against the base URL's own path, as login and the other
     * relative paths do, unlike most of the leading-slash paths in this interface. The result is a
     * BaseResult wrapping a List<ApproveDto>. It has the same element type as getUnApprove, so one
     * list model can show both sets.
     */
    @GET("authapi/getMyApply")
    fun getApproved(): Single<BaseResult<List<ApproveDto>>>

    /**
     * The counterpart of getApproved: a parameterless GET to getMyUnApply that returns the same
     * List<ApproveDto> wrapper. The two calls differ only in path, so which set a screen shows
     * depends on which method it subscribes to. Callers that show both must make two separate
     * requests. Each subscription sends a new request, so re-subscribing after postApprove returns
     * a fresh list.
     */
    @GET("authapi/getMyUnApply")
    fun getUnApprove(): Single<BaseResult<List<ApproveDto>>>

    /**
     * Form-encoded POST that sends three fields: applyId as a Long and applyType and applyStatus
     * as Ints. All three are non-null with no defaults, so every call must supply each value and
     * each is always in the body. The reply is parsed as a single ApproveDto, so a caller can use
     * the server's returned item to refresh the entry it acted on.
     */
    @FormUrlEncoded
    @POST("authapi/apply")
    fun postApprove(
            @Field("applyId") applyId: Long,
            @Field("applyType") applyType: Int,
            @Field("applyStatus") applyStatus: Int
    ): Single<BaseResult<ApproveDto>>

    /**
     * 获取教练管理的团队列表
     */
    @GET("/authapi/plan/user/team")
    fun getCoachTeam(
            @Query("sort") sort: Long,
            @Query("year") year: Long,
            @Query("quarter") quarter: Long?
    ): Single<BaseResult<List<CoachTeamDto>>>

    /**
     * 获取教练统计数据
     */
    @GET("/authapi/plan/area/statistics")
    fun getCoachTeamProgress(
            @Query("sort") sort: Long,
            @Query("divisionName") divisionName: String,
            @Query("regionName") regionName: String,
            @Query("subRegionName") subRegionName: String,
            @Query("year") year: Long,
            @Query("quarter") quarter: Long?
    ): Single<BaseResult<CoachProgressDto>>

    /**
     * 获取教练管理的学员列表
     */
    @GET("/authapi/plan/afterTutor/list")
    fun getCoachCounseleeUser(
            @Query("typeId") typeId: Long,
            @Query("searchText") searchText: String? = null,
            @Query("coachingDate") coachingDate: String? = null,
            @Query("pg") pg: Int, @Query("ps") ps: Int = 20
    ): Single<BaseResult<BasePagingDto<UserInfoDto>>>

    /**
     * 获取教练计划列表
     */
    @GET("/authapi/plan/day/plan/list")
    fun getCoachPlanList(@Query("date") date: String): Single<BaseResult<List<CoachPlanDto>>>

    /**
     * 获取教练计划列表
     */
    @GET("/authapi/subordinate/day/plan/list")
    fun getCoachPlanList(@Query("date") date: String,
                         @Query("userId") userId: Long): Single<BaseResult<List<CoachPlanDto>>>

    /**
     * 创建和编辑教练计划
     */
    @FormUrlEncoded
    @POST("/authapi/plan/user")
    fun saveCoachPlan(
            @Field("planTemplateType") planType: Long,
            @Field("planTemplateId") planTemplateId: Long? = null,
            @Field("counseleeId") counseleeId: Long? = null,
            @Field("counseleeName") counseleeName: String? = null,
            @Field("coachingTime") coachingTime: String
    ): Single<BaseResult<Any>>

    /**
     * 创建和编辑教练计划
     */
    @FormUrlEncoded
    @PUT("/authapi/plan/user")
    fun updateCoachPlan(
            @Field("id") planId: Long,
            @Field("planTemplateType") planType: Long,
            @Field("planTemplateId") planTemplateId: Long? = null,
            @Field("counseleeId") counseleeId: Long? = null,
            @Field("counseleeName") counseleeName: String? = null,
            @Field("coachingTime") coachingTime: String
    ): Single<BaseResult<Any>>

    /**
     * 删除教练计划
     */
    @DELETE("/authapi/plan/user/{planId}")
    fun deleteCoachPlan(@Path("planId") planId: Long): Single<BaseResult<Any>>

    /**
     * 获取教练某个计划详情
     */
    @GET("/authapi/plan/user/{planId}")
    fun getCoachPlan(@Path("planId") planId: Long): Single<BaseResult<CoachPlanDto>>

    /**
     * 提交教练日志
     */
    @POST("/authapi/plan/report/save")
    fun commitCoachReport(@Body reportCommitDto: ReportFormCommitDto): Single<BaseResult<Any>>

    /**
     * 提交骨牛教练日志
     */
    @POST("/authapi/plan/report/save")
    fun commitCoachReport(@Body reportCommitDto: ReportInspectCommitDto): Single<BaseResult<Any>>

    /**
     * 获取教练模板类型列表
     */
    @GET("/authapi/typefromwork/getTypes")
    fun getCoachPlanTypeList(): Single<BaseResult<MutableList<CoachPlanTypeDto>>>

    /**
     * 获取教练客列表
     */
    @GET("/authapi/plan/thirty/getDataIssue2")
    fun getCoachCustomer(@Query("sRCode") sRCode: String): Single<BaseResult<List<CustomerDto>>>

    /**
     * 获取教练计划历史记录
     */
    @GET("/authapi/plan/history/user/list")
    fun getPlanHistory(
            @Query("userId") userId: Long,
            @Query("type") type: Long?,
            @Query("month") month: Long,
            @Query("year") year: Long,
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20
    ): Single<BaseResult<CoachPlanHistoryResultDto>>

    /**
     * 获取下属的教练历史统计
     */
    @GET("/authapi/subordinate/user/statistics")
    fun getCoachUserProgressWithYearOrQuarter(
            @Query("userId") userId: Long,
            @Query("year") year: Long,
            @Query("quarter") quarter: Long? = null
    ): Single<BaseResult<CoachProgressDto>>

    /**
     * 获取下属的教练历史统计
     */
    @GET("/authapi/subordinate/user/month/statistics")
    fun getCoachUserProgressWithMonth(
            @Query("userId") userId: Long,
            @Query("year") year: Long,
            @Query("month") quarter: Long
    ): Single<BaseResult<CoachProgressDto>>

    /**
     * 获取日志模板
     */
    @GET("/authapi/typefromwork/getFormwork")
    fun getCoachTemplateTypeList(@Query("typeId") typeId: Long): Single<BaseResult<MutableList<CoachTemplateTypeDto>>>

    /**
     * 获取日志详情
     */
    @FormUrlEncoded
    @POST("/authapi/plan/report/getDetail")
    fun viewCoachReport(
            @Field("pmId") pmId: Long? = null,
            @Field("id") id: Long? = null
    ): Single<BaseResult<ReportDetailDto>>

    /**
     * 保存草稿
     */
    @POST("/authapi/plan/report/draft")
    fun draftCoachReport(@Body reportCommitDto: ReportFormCommitDto): Single<BaseResult<Any>>

    /**
     * 保存草稿
     */
    @POST("/authapi/plan/report/draft")
    fun draftCoachReport(@Body reportCommitDto: ReportInspectCommitDto): Single<BaseResult<Any>>

    /**
     * 获取日志草稿详情
     */
    @FormUrlEncoded
    @POST("/authapi/plan/report/getDraftDetail")
    fun viewCoachDraftReport(
            @Field("pmId") pmId: Long? = null,
            @Field("id") id: Long? = null
    ): Single<BaseResult<ReportDetailDto>>

    /**
     * 判断是否可以填写日报
     */
    @GET("/authapi/plan/CanFillReport/{planId}")
    fun superCoachCanFillReport(@Path("planId") planId: Long): Single<BaseResult<CanFillReportDto>>

    /**
     * 获取下属列表
     */
    @GET("/authapi/subordinate/search/list/new")
    fun getUserSubordinate(
            @Query("userId") userId: Long = UserApp.user?.userId ?: 0L,
            @Query("searchText") searchText: String? = null,
            @Query("pg") pg: Int,
            @Query("ps") ps: Int = 20
    ): Single<BaseResult<CoachSubordinateDto>>

    /**
     * 获取以月为单位的计划
     */
    @GET("/authapi/plan/month/day/list")
    fun getMonthPlan(@Query("month") month: String): Single<BaseResult<List<CoachMonthPlan>>>

    /**
     * 获取以月为单位的计划
     */
    @GET("/authapi/subordinate/month/day/list")
    fun getMonthPlan(
            @Query("month") month: String,
            @Query("userId") userId: Long
    ): Single<BaseResult<List<CoachMonthPlan>>>

    /**
     * 获取学员列表
     */
    @GET("/authapi/plan/thirty/getDataIssue1")
    fun getCoachMember(): Single<BaseResult<List<MemberDto>>>

    /**
     * 根据编码值返回数值
     */
    @GET("/authapi/typefromwork/type/{name}/{type}")
    fun styleChangeUpdateType(
            @Path("name") name: String,
            @Path("type") type: String
    ): Single<BaseResult<Long>>

    /**
     * 按照标签搜索用户
     */
    @GET("/authapi/user/competency")
    fun getAbilityUser(@Query("codes") codes: List<String>): Single<BaseResult<List<AbilityPersonDto>>>
}
