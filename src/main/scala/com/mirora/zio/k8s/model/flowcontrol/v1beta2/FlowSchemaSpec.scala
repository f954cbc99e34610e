/*
 * Holds how a FlowSchema matches requests and which priority level serves them, maps it to and
 * from the API's JSON, and gives typed field paths. The companion is the root path set built on an
 * empty prefix, and nestedField roots the same accessors under a parent's path. Nested object
 * fields return their own Fields classes, so a path such as spec.priorityLevelConfiguration.name
 * can be built step by step.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * FlowSchemaSpec describes how the FlowSchema matches requests and which priority level serves them.
 */
case class FlowSchemaSpec(
  distinguisherMethod: Optional[FlowDistinguisherMethod] = Optional.Absent,
  matchingPrecedence: Optional[Int] = Optional.Absent,
  priorityLevelConfiguration: PriorityLevelConfigurationReference,
  rules: Optional[Vector[PolicyRulesWithSubjects]] = Optional.Absent
)

/**
 * Lets FlowSchemaSpec.matchingPrecedence, for example, be used directly as the path
 * ["matchingPrecedence"].
 */
object FlowSchemaSpec extends FlowSchemaSpecFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): FlowSchemaSpecFields = new FlowSchemaSpecFields(prefix)

  /**
   * Writes all four keys each time, with the rules vector and the nested objects encoded by their
   * own encoders.
   */
  implicit val FlowSchemaSpecEncoder: Encoder[FlowSchemaSpec] = (value: FlowSchemaSpec) =>
    Json.obj(
      "distinguisherMethod" := value.distinguisherMethod,
      "matchingPrecedence" := value.matchingPrecedence,
      "priorityLevelConfiguration" := value.priorityLevelConfiguration,
      "rules" := value.rules
    )

  /**
   * priorityLevelConfiguration is the only key without a default, so JSON lacking it fails to
   * decode. ModelJsonTest relies on exactly that failure.
   */
  implicit val FlowSchemaSpecDecoder: Decoder[FlowSchemaSpec] =
    Decoder.forProduct4("distinguisherMethod", "matchingPrecedence", "priorityLevelConfiguration", "rules")(FlowSchemaSpec.apply)
}

/**
 * With prefix ["spec"], priorityLevelConfiguration.name gives ["spec",
 * "priorityLevelConfiguration", "name"], which renders as spec.priorityLevelConfiguration.name in
 * a field selector.
 */
class FlowSchemaSpecFields(_prefix: Chunk[String]) {
  def distinguisherMethod: FlowDistinguisherMethodFields = FlowDistinguisherMethod.nestedField(_prefix :+ "distinguisherMethod")
  def matchingPrecedence: Field = field(_prefix :+ "matchingPrecedence")
  def priorityLevelConfiguration: PriorityLevelConfigurationReferenceFields = PriorityLevelConfigurationReference.nestedField(_prefix :+ "priorityLevelConfiguration")
  /**
   * rules is a vector, so it is a plain Field with no nested accessors.
   */
  def rules: Field = field(_prefix :+ "rules")
}
