package com.zw.common.domain.t809.body;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Vehicle message sent on the main link: the fields of the vehicle messages of the slave link */
@Data
@EqualsAndHashCode(callSuper = true)
public class MainVehicleInfo extends BranchVehicleInfo {

}
