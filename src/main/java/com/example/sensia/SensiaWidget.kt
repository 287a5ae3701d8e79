/*
 * Shows a home-screen widget that lists tasks from the app database in the app's colors.
 * provideGlance reads the tasks once through the task DAO, then hands that list to provideContent.
 * WidgetContent draws a header and either an empty-state message or a scrolling list, and TaskItem
 * draws each task as a white card. Taps on the widget open MainActivity.
 */
package com.example.sensia

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.example.sensia.data.AppDatabase
import com.example.sensia.data.Task
import com.example.sensia.ui.theme.sensiaBackgroundLight
import com.example.sensia.ui.theme.sensiaSecondary

class SensiaWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val db = AppDatabase.getDatabase(context)

        // The list is read before provideContent, so the composition shows this snapshot; later
        // database changes appear only when provideGlance runs again.
        val tasks = db.taskDao().getTasksForWidget()

        provideContent {
            GlanceTheme {
                WidgetContent(tasks)
            }
        }
    }

    @Composable
    private fun WidgetContent(tasks: List<Task>) {

        // Glance needs ColorProvider values; a provider built from one Color gives that same color
        // in light and dark system themes.
        val bgColor = ColorProvider(sensiaBackgroundLight)
        val textColor = ColorProvider(Color(0xFF4A4A4A))

        val titleColor = ColorProvider(sensiaSecondary)

        // The background is applied before the padding, so the 16dp padding area is also filled
        // with the background color.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(bgColor)
                .padding(16.dp)
                .clickable(actionStartActivity<MainActivity>()) // Al tocar, abre la app
        ) {

            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Rutina de Hoy 💙",
                    style = TextStyle(
                            color = titleColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold),
                )
            }

            Spacer(modifier = GlanceModifier.height(12.dp))

            // An empty list shows a centered message in place of the list, filling the space below
            // the header.
            if (tasks.isEmpty()) {
                Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "¡Todo listo! 🎉",
                        style = TextStyle(
                            color = textColor,
                            fontSize = 14.sp)
                    )
                }
            } else {
                LazyColumn(modifier = GlanceModifier.fillMaxSize()) {
                    items(tasks) { task ->
                        TaskItem(task, textColor)
                        // The spacer belongs to each item, so an 8dp gap also follows the last
                        // card.
                        Spacer(modifier = GlanceModifier.height(8.dp))
                    }
                }
            }
        }
    }

    @Composable
    fun TaskItem(task: Task, textColor: ColorProvider) {
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .background(ColorProvider(Color.White)) // Tarjeta blanca
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This glyph is fixed text; nothing here reads a completion state or changes it when
            // tapped.
            Text(text = "⬜", style = TextStyle(fontSize = 14.sp))

            Spacer(modifier = GlanceModifier.width(12.dp))

            // maxLines = 1 keeps long titles to a single line, so every card keeps the same
            // height.
            Text(
                text = task.title,
                style = TextStyle(
                    color = textColor,
                    fontSize = 14.sp,

                ),
                maxLines = 1
            )
        }
    }
}
