package kotlinx.android.synthetic.main.activity_recycler_askpermission

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.feijinetwork.xiaoshuo.R

// The views of layout activity_recycler_askpermission that XAskPermissionActivity reads by id.

val Activity.recycler_view: RecyclerView
    get() = findViewById(R.id.recycler_view)
