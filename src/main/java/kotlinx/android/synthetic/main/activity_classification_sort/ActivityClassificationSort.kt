package kotlinx.android.synthetic.main.activity_classification_sort

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.feijinetwork.xiaoshuo.R

/**
 * The views of layout activity_classification_sort that ClassificationSortActivity reads by id.
 */
val Activity.rv_list: RecyclerView
    get() = findViewById(R.id.rv_list)
