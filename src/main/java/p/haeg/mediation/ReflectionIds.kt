/*
 * Value type holding one required and two optional AdObjectType ids, with equality, hashing and a
 * string form over all three.
 */
package p.haeg.mediation

class ReflectionIds(
    private val jsonReflectionId: AdObjectType,
    private val objectReflectionId: AdObjectType?,
    private val customObjectReflectionId: AdObjectType?
) {
    /**
     * Leaves the object and custom object ids null.
     */
    constructor(jsonReflectionId: AdObjectType) : this(jsonReflectionId, null, null)

    fun getJsonReflectionId(): AdObjectType {
        return jsonReflectionId
    }

    fun getObjectReflectionId(): AdObjectType? {
        return objectReflectionId
    }

    fun getCustomObjectReflectionId(): AdObjectType? {
        return customObjectReflectionId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReflectionIds) return false

        if (jsonReflectionId != other.jsonReflectionId) return false
        if (objectReflectionId != other.objectReflectionId) return false
        return customObjectReflectionId == other.customObjectReflectionId
    }

    override fun hashCode(): Int {
        var result = jsonReflectionId.hashCode()
        // Null ids hash as 0 within the usual multiply-by-31 combination, matching the
        // field-by-field equals.
        result = 31 * result + (objectReflectionId?.hashCode() ?: 0)
        result = 31 * result + (customObjectReflectionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdmobGamNativeAdReflectionIds(jsonReflectionId=$jsonReflectionId, objectReflectionId=$objectReflectionId, customObjectReflectionId=$customObjectReflectionId)"
    }

}
