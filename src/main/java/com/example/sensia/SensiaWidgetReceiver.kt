/*
 * Links the system's app widget broadcasts to the SensiaWidget instance this receiver creates.
 */
package com.example.sensia

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class SensiaWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SensiaWidget()
}
