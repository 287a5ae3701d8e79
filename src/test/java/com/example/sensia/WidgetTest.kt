/*
 * Tests of the Glance home-screen widget, rendered to real views. The widget lists today's pending
 * tasks, each beside an empty box, and shows a done message when none are pending. A click on the
 * widget opens MainActivity.
 */
package com.example.sensia

import android.appwidget.AppWidgetHostView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.compose
import com.example.sensia.data.Task
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WidgetTest : SensiaTest(userName = null) {
    // Texts of the widget as Glance renders it, the rows of its lazy list included.
    private fun render(): Pair<View, List<String>> {
        // The platform fills a lazy list's adapter only inside an app widget host.
        val view = io { SensiaWidget().compose(context, size = DpSize(250.dp, 250.dp)) }.apply(context, AppWidgetHostView(context))
        // Collects texts depth first. Adapter rows are built through getView because they are not
        // children of the list view.
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is AdapterView<*> -> (0 until v.adapter.count).flatMap { texts(v.adapter.getView(it, null, v)) }
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return view to texts(view)
    }

    @Test
    fun widgetListsTodaysPendingTasks() {
        io {
            db.taskDao().insertTask(Task(title = "Leer"))
            db.taskDao().insertTask(Task(title = "Hecha", isCompleted = true))
            db.taskDao().insertTask(Task(title = "Mañana", isToday = false))
            db.taskDao().insertTask(Task(title = "Estudiar"))
        }
        val (view, texts) = render()
        // Of the four tasks, only the two for today that are not done appear, in id order.
        assertEquals(listOf("Rutina de Hoy 💙", "⬜", "Leer", "⬜", "Estudiar"), texts)
        // Finds the first view with a click listener, searching depth first.
        fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        clickable(view)!!.performClick()
        // The click starts MainActivity, as shown by the application's record of started
        // activities.
        assertEquals(MainActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
    }

    @Test
    fun widgetWithNothingPendingIsAllDone() {
        io { db.taskDao().insertTask(Task(title = "Hecha", isCompleted = true)) }
        // With no pending task, the done message takes the list's place.
        assertEquals(listOf("Rutina de Hoy 💙", "¡Todo listo! 🎉"), render().second)
    }
}
