/*
 * Edits the user-search filter values kept in AppPreferences: a name query, six professional text
 * fields and a set of selected interest ids. onCreate reads the name passed by open and the
 * interest catalogue, then init marks saved interests active, wires the buttons, fills the fields
 * and may disable the professional ones. interestListId is shared state: loadInterests seeds it,
 * onClick toggles ids in it, and the apply button stores it. Nothing is saved until apply or
 * clear.
 */
package com.renrovio.evterel.view.feature.messages.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.register.InterestClickListener
import com.renrovio.evterel.view.feature.register.adapter.InterestsHeaderAdapter

class FilterMessagesActivity : BasicActivity(), InterestClickListener {
    /**
     * Distinct interest_type values in first-seen order, used as section headers by the adapter.
     */
    var interestTypeUniqueHeader = ArrayList<String>()
    private var interestListId = ArrayList<Int>()
    var interests: List<InterestVO>? = null
    var nameUser: String = ""

    companion object {
        private const val NAMEUSER = "name_user"

        /**
         * The name becomes the search view's initial query; a null name ends up as an empty string
         * in onCreate.
         */
        fun open(context: Context, nameUser: String?) {
            val intent = Intent(context, FilterMessagesActivity::class.java)
            intent.putExtra(NAMEUSER, nameUser)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_messages)

        val extras = intent?.extras
        nameUser = extras?.getString(NAMEUSER) ?: ""

        // The catalogue must be set before init, since loadInterests and printInterests read it.
        interests = Utils.getInterest(this).data.interests

        init()
    }

    private fun init() {
        // Interests load first so saved selections are marked active before the adapter is built.
        loadInterests()
        setEvents()
        setFilters()
        checkEnableProfessionalFields()
    }

    private fun checkEnableProfessionalFields(){
        val appUserVO = Gson().fromJson(AppPreferences(this@FilterMessagesActivity).appUser, AppUserVO::class.java)
        // Any of job title, company or sector being an empty string disables all six professional
        // fields, city and country included, and shows the warning; a null value does not count,
        // because null == true is false.
        if (appUserVO.job_title?.isEmpty() == true || appUserVO.company?.isEmpty() == true || appUserVO.sector?.isEmpty() == true){
            findViewById<EditText>(R.id.professionalTitleEditText).isEnabled=false
            findViewById<EditText>(R.id.companyEditText).isEnabled=false
            findViewById<EditText>(R.id.sectorEditText).isEnabled=false
            findViewById<EditText>(R.id.cityEditText).isEnabled=false
            findViewById<EditText>(R.id.countryEditText).isEnabled=false
            findViewById<EditText>(R.id.professionalKnowledgeTitleEditText).isEnabled=false
            findViewById<TextView>(R.id.professionalIssuesTextWarning).visibility = View.VISIBLE
        }
    }

    private fun setFilters() {
        // The search view starts with the name passed to open, not the saved filterUserName; the
        // other fields show their saved values.
        findViewById<SearchView>(R.id.idSV).setQuery(nameUser, false)
        findViewById<EditText>(R.id.professionalTitleEditText).setText(AppPreferences(this).filterProfessionalTitle)
        findViewById<EditText>(R.id.companyEditText).setText(AppPreferences(this).filterCompany)
        findViewById<EditText>(R.id.sectorEditText).setText(AppPreferences(this).filterSector)
        findViewById<EditText>(R.id.cityEditText).setText(AppPreferences(this).filterCity)
        findViewById<EditText>(R.id.countryEditText).setText(AppPreferences(this).filterCountry)
        findViewById<EditText>(R.id.professionalKnowledgeTitleEditText).setText(AppPreferences(this).filterProfessionalKnowledge)
    }

    private fun setEvents() {
        findViewById<AppCompatButton>(R.id.doFilters).setOnClickListener {
            // Each field's current text is stored as is, so an empty field is saved as an empty
            // string.
            AppPreferences(this).filterUserName = findViewById<SearchView>(R.id.idSV).query.toString()
            AppPreferences(this).filterProfessionalTitle = findViewById<EditText>(R.id.professionalTitleEditText).text.toString()
            AppPreferences(this).filterCompany = findViewById<EditText>(R.id.companyEditText).text.toString()
            AppPreferences(this).filterSector = findViewById<EditText>(R.id.sectorEditText).text.toString()
            AppPreferences(this).filterCity = findViewById<EditText>(R.id.cityEditText).text.toString()
            AppPreferences(this).filterCountry = findViewById<EditText>(R.id.countryEditText).text.toString()
            AppPreferences(this).filterProfessionalKnowledge = findViewById<EditText>(R.id.professionalKnowledgeTitleEditText).text.toString()
            AppPreferences(this).filterInterests = interestListId

            finish()
        }

        findViewById<AppCompatButton>(R.id.clearAllButton).setOnClickListener {
            // Resets every stored filter to an empty value and closes; only the search view is
            // cleared on screen, since the activity then finishes.
            findViewById<SearchView>(R.id.idSV).setQuery("", false)
            AppPreferences(this).filterUserName = ""
            AppPreferences(this).filterProfessionalTitle = ""
            AppPreferences(this).filterCompany = ""
            AppPreferences(this).filterSector = ""
            AppPreferences(this).filterCity = ""
            AppPreferences(this).filterCountry = ""
            AppPreferences(this).filterProfessionalKnowledge = ""
            AppPreferences(this).filterInterests = ArrayList()

            finish()
        }

        // Closes without saving, so interest taps made here are not stored.
        findViewById<TextView>(R.id.cancelText).setOnClickListener {
            finish()
        }
    }

    private fun loadInterests() {
        val interestTypeUnique = ArrayList<String>()

        // Seeds the selection from preferences, so reopening keeps earlier picks and further taps
        // add to or remove from them.
        interestListId = AppPreferences(this).filterInterests

        interests?.let {
            for (i in it) {
                // Keeps one entry per type in first-seen order: types Sport, Music, Sport give
                // headers Sport, Music.
                if (!interestTypeUnique.contains(i.interest_type))
                    interestTypeUnique.add(i.interest_type)
            }
        }

        interestTypeUniqueHeader = interestTypeUnique
        for (interest in interestListId) {
            // Marks the first interest whose id matches a saved id as active; saved ids with no
            // match in the catalogue are ignored but stay in interestListId.
            interests?.firstOrNull {
                it.id == interest
            }?.also {
                it.isActive = true
            }
        }
        printInterests()
    }

    private fun printInterests() {
        findViewById<RecyclerView>(R.id.recyclerViewInterestFilter).also {
            // If the catalogue is null, the list gets no adapter.
            it.adapter = interests?.let { interests ->
                getAdapterHeader(interestTypeUniqueHeader, interests)
            }
        }
    }

    private fun getAdapterHeader(
        interestTypeUnique: java.util.ArrayList<String>,
        allDataInterests: List<InterestVO>
    ): InterestsHeaderAdapter {
        val lang = AppPreferences(this).lang
        // An empty stored language falls back to en.
        val langValid: String = lang.ifEmpty { "en" }
        return InterestsHeaderAdapter(interestTypeUnique, allDataInterests, this, this, langValid)
    }

    override fun onClick(idLocal: Int, position: Int) {
        // Toggles the tapped id, removing by value: [3, 7] with a tap on 3 becomes [7], and a tap
        // on 5 then gives [7, 5].
        if (interestListId.contains(idLocal)) interestListId.remove(idLocal)
        else interestListId.add(idLocal)
    }
}
