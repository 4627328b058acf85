// Stand-in for the panel-cutting optimiser's model (Guillotine): a machining operation of a cut piece, plain data
// written as JSON with its kind ("type": OperationCoin, OperationRainure or OperationTrou).
package Guillotine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class OperationTree {
}
