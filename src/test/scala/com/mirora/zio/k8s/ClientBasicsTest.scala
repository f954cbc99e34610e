/*
 * Checks the client basics that need no server: getters on optional fields, how field paths and
 * label conditions render into selector text, and how Absent values are written to and read from
 * JSON.
 */
package com.mirora.zio.k8s

import com.mirora.zio.k8s.client.UndefinedField
import com.mirora.zio.k8s.client.model.LabelSelector.{ LabelEquals, LabelNotEquals }
import com.mirora.zio.k8s.model.autoscaling.v2beta1.{ MetricStatus, ResourceMetricSource }
import com.mirora.zio.k8s.model.flowcontrol.v1beta2.FlowSchema
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import io.circe.parser.{ decode, parse }
import io.circe.syntax._
import org.junit.Assert.assertEquals
import org.junit.Test
import zio.prelude.data.Optional

class ClientBasicsTest {
  @Test def gettersGiveTheValueOrUndefinedField(): Unit = {
    // The Int 80 is lifted into the Optional field, and targetAverageValue stays Absent, which is
    // what the second check reads.
    val source = ResourceMetricSource("cpu", targetAverageUtilization = 80)
    assertEquals(80, Run(source.getTargetAverageUtilization))
    // Reading an Absent field fails with UndefinedField naming its JSON key. either turns that
    // failure into a Left so it can be compared as a value.
    assertEquals(Left(UndefinedField("targetAverageValue")), Run(source.getTargetAverageValue.either))
  }

  @Test def fieldPathsAndLabelsRenderIntoSelectorText(): Unit = {
    // === and !== on field paths build conditions joined with &&. Each path's segments are joined
    // by dots, and the conditions by commas.
    val fields = (MetricStatus.pods.metricName === "qps") && (FlowSchema.spec.priorityLevelConfiguration.name !== "exempt")
    assertEquals("pods.metricName=qps,spec.priorityLevelConfiguration.name!=exempt", fields.asQuery)
    // Label conditions render the same way, as key=value or key!=value joined by commas.
    assertEquals("app=web,tier!=db", (LabelEquals("app", "web") && LabelNotEquals("tier", "db")).asQuery)
  }

  @Test def absentIsWrittenAsNullAndReadFromAMissingKeyOrNull(): Unit = {
    val source = ResourceMetricSource("cpu", targetAverageValue = Quantity("500m"))
    assertEquals(
      parse("""{"name":"cpu","targetAverageUtilization":null,"targetAverageValue":"500m"}"""),
      Right(source.asJson)
    )
    // Both the missing targetAverageUtilization key and the explicit null for targetAverageValue
    // decode to Absent.
    val read = decode[ResourceMetricSource]("""{"name":"cpu","targetAverageValue":null}""")
    assertEquals(Right(ResourceMetricSource("cpu", Optional.Absent, Optional.Absent)), read)
  }
}
