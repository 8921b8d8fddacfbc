// Stand-in for the reader, the page renderer that KioskActivity.open starts: it shows which item and
// page it was asked to open.
package stubs

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem

class ReaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getSerializableExtra("loginbuy.provisional_key") as ProvisionalItem
        val page = intent.getIntExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", 0)
        setContentView(TextView(this).apply { text = "${item.customer} ${item.date}, page $page" })
    }
}
