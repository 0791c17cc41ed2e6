package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Base of the data modules of a vehicle message */
@Data
public class MainModule {
}
