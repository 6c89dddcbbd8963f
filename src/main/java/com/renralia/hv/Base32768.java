/*
 * Converts 16-bit char data to and from a text form in which each output character carries 15
 * bits, taken from a fixed set of 32-character blocks in the Basic Multilingual Plane. Encoding
 * first runs encodeB15 to repack the input bit stream into 15-bit values, then PrimaryMap turns
 * each value into a character through PrimaryBlockStarts. Decoding reverses this.
 * IsPrimaryMapUTF16Value checks each character, PrimaryReverseMap turns it back into a value
 * through PrimaryReverseBlockStarts, and decodeB15 repacks the values into 16-bit chars. The two
 * lookup tables must stay in step, because each live reverse entry gives the value base of the
 * block that starts at that slot. All state is static and read-only, and the String overloads only
 * wrap the char[] ones.
 */
package com.renralia.hv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base-32768 encode and decode. This implementation uses an alphabet of entirely BMP16 characters.
 */
public class Base32768 {

	
	/**
	 * Used only by decode(char[]), which logs an invalid character just before it throws.
	 */
	private static final Logger log = LoggerFactory.getLogger(Base32768.class.getName());

	
	/**
	 * This must equal the first entry of PrimaryBlockStarts.
	 */
	static final char PRIMARY_MAP_MIN_UTF16 = '\u04a0';
	/**
	 * The last character of the final block: 0xa840, the last entry of PrimaryBlockStarts, plus
	 * 31. IsPrimaryMapUTF16Value rejects anything above it before it indexes the reverse table, so
	 * the reverse lookup index never exceeds (0xa85f - 0x04a0) / 32 = 1309.
	 */
	static final char PRIMARY_MAP_MAX_UTF16 = '\ua85f';
	
	/**
	 * The start character of each 32-character block of the alphabet, indexed by value / 32, so
	 * block k holds the values 32k to 32k + 31. A value up to 32767 selects an index up to 1023.
	 * Every start is a multiple of 32, and the list is in rising order. PrimaryReverseMap relies
	 * on the multiple-of-32 rule when it takes u % 32 as the offset within a block.
	 */
	static final char[] PrimaryBlockStarts = new char[] {'\u04a0', '\u0500', '\u0680', '\u06a0', '\u0760', '\u0780', '\u07c0',
            '\u1000', '\u10a0', '\u1100', '\u1120', '\u1140', '\u1180', '\u11e0', '\u1200', '\u1220', '\u1260',
            '\u12e0', '\u1320', '\u13a0', '\u13c0', '\u1420', '\u1440', '\u1460', '\u1480', '\u14a0', '\u14c0',
            '\u14e0', '\u1500', '\u1520', '\u1540', '\u1560', '\u1580', '\u15a0', '\u15c0', '\u15e0', '\u1600',
            '\u1620', '\u1640', '\u16a0', '\u16c0', '\u1780', '\u1820', '\u1840', '\u18c0', '\u1980', '\u19e0',
            '\u1a20', '\u1bc0', '\u1c00', '\u1d00', '\u21e0', '\u22c0', '\u2340', '\u2360', '\u2380', '\u23a0',
            '\u23c0', '\u2400', '\u2500', '\u2520', '\u2540', '\u2560', '\u2580', '\u25a0', '\u25c0', '\u25e0',
            '\u2600', '\u2620', '\u2640', '\u2660', '\u2680', '\u26a0', '\u26c0', '\u26e0', '\u2700', '\u2720',
            '\u2740', '\u2780', '\u27a0', '\u2800', '\u2820', '\u2840', '\u2860', '\u2880', '\u28a0', '\u28c0',
            '\u28e0', '\u2900', '\u2920', '\u2940', '\u2960', '\u29a0', '\u2a20', '\u2a40', '\u2a80', '\u2aa0',
            '\u2ae0', '\u2b00', '\u2b20', '\u2b40', '\u2c00', '\u2c80', '\u2ca0', '\u2cc0', '\u2d00', '\u2d40',
            '\u2ea0', '\u2ec0', '\u31c0', '\u3400', '\u3420', '\u3440', '\u3460', '\u3480', '\u34a0', '\u34c0',
            '\u34e0', '\u3500', '\u3520', '\u3540', '\u3560', '\u3580', '\u35a0', '\u35c0', '\u35e0', '\u3600',
            '\u3620', '\u3640', '\u3660', '\u3680', '\u36a0', '\u36c0', '\u36e0', '\u3700', '\u3720', '\u3740',
            '\u3760', '\u3780', '\u37a0', '\u37c0', '\u37e0', '\u3800', '\u3820', '\u3840', '\u3860', '\u3880',
            '\u38a0', '\u38c0', '\u38e0', '\u3900', '\u3920', '\u3940', '\u3960', '\u3980', '\u39a0', '\u39c0',
            '\u39e0', '\u3a00', '\u3a20', '\u3a40', '\u3a60', '\u3a80', '\u3aa0', '\u3ac0', '\u3ae0', '\u3b00',
            '\u3b20', '\u3b40', '\u3b60', '\u3b80', '\u3ba0', '\u3bc0', '\u3be0', '\u3c00', '\u3c20', '\u3c40',
            '\u3c60', '\u3c80', '\u3ca0', '\u3cc0', '\u3ce0', '\u3d00', '\u3d20', '\u3d40', '\u3d60', '\u3d80',
            '\u3da0', '\u3dc0', '\u3de0', '\u3e00', '\u3e20', '\u3e40', '\u3e60', '\u3e80', '\u3ea0', '\u3ec0',
            '\u3ee0', '\u3f00', '\u3f20', '\u3f40', '\u3f60', '\u3f80', '\u3fa0', '\u3fc0', '\u3fe0', '\u4000',
            '\u4020', '\u4040', '\u4060', '\u4080', '\u40a0', '\u40c0', '\u40e0', '\u4100', '\u4120', '\u4140',
            '\u4160', '\u4180', '\u41a0', '\u41c0', '\u41e0', '\u4200', '\u4220', '\u4240', '\u4260', '\u4280',
            '\u42a0', '\u42c0', '\u42e0', '\u4300', '\u4320', '\u4340', '\u4360', '\u4380', '\u43a0', '\u43c0',
            '\u43e0', '\u4400', '\u4420', '\u4440', '\u4460', '\u4480', '\u44a0', '\u44c0', '\u44e0', '\u4500',
            '\u4520', '\u4540', '\u4560', '\u4580', '\u45a0', '\u45c0', '\u45e0', '\u4600', '\u4620', '\u4640',
            '\u4660', '\u4680', '\u46a0', '\u46c0', '\u46e0', '\u4700', '\u4720', '\u4740', '\u4760', '\u4780',
            '\u47a0', '\u47c0', '\u47e0', '\u4800', '\u4820', '\u4840', '\u4860', '\u4880', '\u48a0', '\u48c0',
            '\u48e0', '\u4900', '\u4920', '\u4940', '\u4960', '\u4980', '\u49a0', '\u49c0', '\u49e0', '\u4a00',
            '\u4a20', '\u4a40', '\u4a60', '\u4a80', '\u4aa0', '\u4ac0', '\u4ae0', '\u4b00', '\u4b20', '\u4b40',
            '\u4b60', '\u4b80', '\u4ba0', '\u4bc0', '\u4be0', '\u4c00', '\u4c20', '\u4c40', '\u4c60', '\u4c80',
            '\u4ca0', '\u4cc0', '\u4ce0', '\u4d00', '\u4d20', '\u4d40', '\u4d60', '\u4d80', '\u4dc0', '\u4de0',
            '\u4e00', '\u4e20', '\u4e40', '\u4e60', '\u4e80', '\u4ea0', '\u4ec0', '\u4ee0', '\u4f00', '\u4f20',
            '\u4f40', '\u4f60', '\u4f80', '\u4fa0', '\u4fc0', '\u4fe0', '\u5000', '\u5020', '\u5040', '\u5060',
            '\u5080', '\u50a0', '\u50c0', '\u50e0', '\u5100', '\u5120', '\u5140', '\u5160', '\u5180', '\u51a0',
            '\u51c0', '\u51e0', '\u5200', '\u5220', '\u5240', '\u5260', '\u5280', '\u52a0', '\u52c0', '\u52e0',
            '\u5300', '\u5320', '\u5340', '\u5360', '\u5380', '\u53a0', '\u53c0', '\u53e0', '\u5400', '\u5420',
            '\u5440', '\u5460', '\u5480', '\u54a0', '\u54c0', '\u54e0', '\u5500', '\u5520', '\u5540', '\u5560',
            '\u5580', '\u55a0', '\u55c0', '\u55e0', '\u5600', '\u5620', '\u5640', '\u5660', '\u5680', '\u56a0',
            '\u56c0', '\u56e0', '\u5700', '\u5720', '\u5740', '\u5760', '\u5780', '\u57a0', '\u57c0', '\u57e0',
            '\u5800', '\u5820', '\u5840', '\u5860', '\u5880', '\u58a0', '\u58c0', '\u58e0', '\u5900', '\u5920',
            '\u5940', '\u5960', '\u5980', '\u59a0', '\u59c0', '\u59e0', '\u5a00', '\u5a20', '\u5a40', '\u5a60',
            '\u5a80', '\u5aa0', '\u5ac0', '\u5ae0', '\u5b00', '\u5b20', '\u5b40', '\u5b60', '\u5b80', '\u5ba0',
            '\u5bc0', '\u5be0', '\u5c00', '\u5c20', '\u5c40', '\u5c60', '\u5c80', '\u5ca0', '\u5cc0', '\u5ce0',
            '\u5d00', '\u5d20', '\u5d40', '\u5d60', '\u5d80', '\u5da0', '\u5dc0', '\u5de0', '\u5e00', '\u5e20',
            '\u5e40', '\u5e60', '\u5e80', '\u5ea0', '\u5ec0', '\u5ee0', '\u5f00', '\u5f20', '\u5f40', '\u5f60',
            '\u5f80', '\u5fa0', '\u5fc0', '\u5fe0', '\u6000', '\u6020', '\u6040', '\u6060', '\u6080', '\u60a0',
            '\u60c0', '\u60e0', '\u6100', '\u6120', '\u6140', '\u6160', '\u6180', '\u61a0', '\u61c0', '\u61e0',
            '\u6200', '\u6220', '\u6240', '\u6260', '\u6280', '\u62a0', '\u62c0', '\u62e0', '\u6300', '\u6320',
            '\u6340', '\u6360', '\u6380', '\u63a0', '\u63c0', '\u63e0', '\u6400', '\u6420', '\u6440', '\u6460',
            '\u6480', '\u64a0', '\u64c0', '\u64e0', '\u6500', '\u6520', '\u6540', '\u6560', '\u6580', '\u65a0',
            '\u65c0', '\u65e0', '\u6600', '\u6620', '\u6640', '\u6660', '\u6680', '\u66a0', '\u66c0', '\u66e0',
            '\u6700', '\u6720', '\u6740', '\u6760', '\u6780', '\u67a0', '\u67c0', '\u67e0', '\u6800', '\u6820',
            '\u6840', '\u6860', '\u6880', '\u68a0', '\u68c0', '\u68e0', '\u6900', '\u6920', '\u6940', '\u6960',
            '\u6980', '\u69a0', '\u69c0', '\u69e0', '\u6a00', '\u6a20', '\u6a40', '\u6a60', '\u6a80', '\u6aa0',
            '\u6ac0', '\u6ae0', '\u6b00', '\u6b20', '\u6b40', '\u6b60', '\u6b80', '\u6ba0', '\u6bc0', '\u6be0',
            '\u6c00', '\u6c20', '\u6c40', '\u6c60', '\u6c80', '\u6ca0', '\u6cc0', '\u6ce0', '\u6d00', '\u6d20',
            '\u6d40', '\u6d60', '\u6d80', '\u6da0', '\u6dc0', '\u6de0', '\u6e00', '\u6e20', '\u6e40', '\u6e60',
            '\u6e80', '\u6ea0', '\u6ec0', '\u6ee0', '\u6f00', '\u6f20', '\u6f40', '\u6f60', '\u6f80', '\u6fa0',
            '\u6fc0', '\u6fe0', '\u7000', '\u7020', '\u7040', '\u7060', '\u7080', '\u70a0', '\u70c0', '\u70e0',
            '\u7100', '\u7120', '\u7140', '\u7160', '\u7180', '\u71a0', '\u71c0', '\u71e0', '\u7200', '\u7220',
            '\u7240', '\u7260', '\u7280', '\u72a0', '\u72c0', '\u72e0', '\u7300', '\u7320', '\u7340', '\u7360',
            '\u7380', '\u73a0', '\u73c0', '\u73e0', '\u7400', '\u7420', '\u7440', '\u7460', '\u7480', '\u74a0',
            '\u74c0', '\u74e0', '\u7500', '\u7520', '\u7540', '\u7560', '\u7580', '\u75a0', '\u75c0', '\u75e0',
            '\u7600', '\u7620', '\u7640', '\u7660', '\u7680', '\u76a0', '\u76c0', '\u76e0', '\u7700', '\u7720',
            '\u7740', '\u7760', '\u7780', '\u77a0', '\u77c0', '\u77e0', '\u7800', '\u7820', '\u7840', '\u7860',
            '\u7880', '\u78a0', '\u78c0', '\u78e0', '\u7900', '\u7920', '\u7940', '\u7960', '\u7980', '\u79a0',
            '\u79c0', '\u79e0', '\u7a00', '\u7a20', '\u7a40', '\u7a60', '\u7a80', '\u7aa0', '\u7ac0', '\u7ae0',
            '\u7b00', '\u7b20', '\u7b40', '\u7b60', '\u7b80', '\u7ba0', '\u7bc0', '\u7be0', '\u7c00', '\u7c20',
            '\u7c40', '\u7c60', '\u7c80', '\u7ca0', '\u7cc0', '\u7ce0', '\u7d00', '\u7d20', '\u7d40', '\u7d60',
            '\u7d80', '\u7da0', '\u7dc0', '\u7de0', '\u7e00', '\u7e20', '\u7e40', '\u7e60', '\u7e80', '\u7ea0',
            '\u7ec0', '\u7ee0', '\u7f00', '\u7f20', '\u7f40', '\u7f60', '\u7f80', '\u7fa0', '\u7fc0', '\u7fe0',
            '\u8000', '\u8020', '\u8040', '\u8060', '\u8080', '\u80a0', '\u80c0', '\u80e0', '\u8100', '\u8120',
            '\u8140', '\u8160', '\u8180', '\u81a0', '\u81c0', '\u81e0', '\u8200', '\u8220', '\u8240', '\u8260',
            '\u8280', '\u82a0', '\u82c0', '\u82e0', '\u8300', '\u8320', '\u8340', '\u8360', '\u8380', '\u83a0',
            '\u83c0', '\u83e0', '\u8400', '\u8420', '\u8440', '\u8460', '\u8480', '\u84a0', '\u84c0', '\u84e0',
            '\u8500', '\u8520', '\u8540', '\u8560', '\u8580', '\u85a0', '\u85c0', '\u85e0', '\u8600', '\u8620',
            '\u8640', '\u8660', '\u8680', '\u86a0', '\u86c0', '\u86e0', '\u8700', '\u8720', '\u8740', '\u8760',
            '\u8780', '\u87a0', '\u87c0', '\u87e0', '\u8800', '\u8820', '\u8840', '\u8860', '\u8880', '\u88a0',
            '\u88c0', '\u88e0', '\u8900', '\u8920', '\u8940', '\u8960', '\u8980', '\u89a0', '\u89c0', '\u89e0',
            '\u8a00', '\u8a20', '\u8a40', '\u8a60', '\u8a80', '\u8aa0', '\u8ac0', '\u8ae0', '\u8b00', '\u8b20',
            '\u8b40', '\u8b60', '\u8b80', '\u8ba0', '\u8bc0', '\u8be0', '\u8c00', '\u8c20', '\u8c40', '\u8c60',
            '\u8c80', '\u8ca0', '\u8cc0', '\u8ce0', '\u8d00', '\u8d20', '\u8d40', '\u8d60', '\u8d80', '\u8da0',
            '\u8dc0', '\u8de0', '\u8e00', '\u8e20', '\u8e40', '\u8e60', '\u8e80', '\u8ea0', '\u8ec0', '\u8ee0',
            '\u8f00', '\u8f20', '\u8f40', '\u8f60', '\u8f80', '\u8fa0', '\u8fc0', '\u8fe0', '\u9000', '\u9020',
            '\u9040', '\u9060', '\u9080', '\u90a0', '\u90c0', '\u90e0', '\u9100', '\u9120', '\u9140', '\u9160',
            '\u9180', '\u91a0', '\u91c0', '\u91e0', '\u9200', '\u9220', '\u9240', '\u9260', '\u9280', '\u92a0',
            '\u92c0', '\u92e0', '\u9300', '\u9320', '\u9340', '\u9360', '\u9380', '\u93a0', '\u93c0', '\u93e0',
            '\u9400', '\u9420', '\u9440', '\u9460', '\u9480', '\u94a0', '\u94c0', '\u94e0', '\u9500', '\u9520',
            '\u9540', '\u9560', '\u9580', '\u95a0', '\u95c0', '\u95e0', '\u9600', '\u9620', '\u9640', '\u9660',
            '\u9680', '\u96a0', '\u96c0', '\u96e0', '\u9700', '\u9720', '\u9740', '\u9760', '\u9780', '\u97a0',
            '\u97c0', '\u97e0', '\u9800', '\u9820', '\u9840', '\u9860', '\u9880', '\u98a0', '\u98c0', '\u98e0',
            '\u9900', '\u9920', '\u9940', '\u9960', '\u9980', '\u99a0', '\u99c0', '\u99e0', '\u9a00', '\u9a20',
            '\u9a40', '\u9a60', '\u9a80', '\u9aa0', '\u9ac0', '\u9ae0', '\u9b00', '\u9b20', '\u9b40', '\u9b60',
            '\u9b80', '\u9ba0', '\u9bc0', '\u9be0', '\u9c00', '\u9c20', '\u9c40', '\u9c60', '\u9c80', '\u9ca0',
            '\u9cc0', '\u9ce0', '\u9d00', '\u9d20', '\u9d40', '\u9d60', '\u9d80', '\u9da0', '\u9dc0', '\u9de0',
            '\u9e00', '\u9e20', '\u9e40', '\u9e60', '\u9e80', '\u9ea0', '\u9ec0', '\u9ee0', '\u9f00', '\u9f20',
            '\u9f40', '\u9f60', '\u9f80', '\u9fa0', '\ua000', '\ua020', '\ua040', '\ua060', '\ua080', '\ua0a0',
            '\ua0c0', '\ua0e0', '\ua100', '\ua120', '\ua140', '\ua160', '\ua180', '\ua1a0', '\ua1c0', '\ua1e0',
            '\ua200', '\ua220', '\ua240', '\ua260', '\ua280', '\ua2a0', '\ua2c0', '\ua2e0', '\ua300', '\ua320',
            '\ua340', '\ua360', '\ua380', '\ua3a0', '\ua3c0', '\ua3e0', '\ua400', '\ua420', '\ua440', '\ua460',
            '\ua4a0', '\ua500', '\ua520', '\ua540', '\ua560', '\ua580', '\ua5a0', '\ua5c0', '\ua5e0', '\ua640',
            '\ua6a0', '\ua6c0', '\ua700', '\ua720', '\ua740', '\ua780', '\ua840' };
	
	/**
	 * The inverse of PrimaryBlockStarts, indexed by (character - 0x04a0) / 32. It has one slot for
	 * each 32-aligned block from 0x04a0 to 0xa840, including blocks outside the alphabet. A live
	 * entry holds the first value of the block that starts there, and 32768, one past the largest
	 * value, marks a block outside the alphabet. For example, slot 3 is 0x04a0 + 3 * 32 = 0x0500,
	 * which is PrimaryBlockStarts[1], so the entry is 32. Slot 15 is 0x0680, which is
	 * PrimaryBlockStarts[2], so the entry is 64. Changing one table without the other breaks round
	 * trips.
	 */
	static final int[] PrimaryReverseBlockStarts = new int[] {0, 32768, 32768, 32, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 64, 96, 32768, 32768, 32768, 32768, 32768, 128, 160, 32768, 192, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 224, 32768, 32768, 32768, 32768, 256, 32768, 32768, 288, 320, 352, 32768, 384,
            32768, 32768, 416, 448, 480, 32768, 512, 32768, 32768, 32768, 544, 32768, 576, 32768, 32768, 32768, 608,
            640, 32768, 32768, 672, 704, 736, 768, 800, 832, 864, 896, 928, 960, 992, 1024, 1056, 1088, 1120, 1152,
            1184, 1216, 32768, 32768, 1248, 1280, 32768, 32768, 32768, 32768, 32768, 1312, 32768, 32768, 32768, 32768,
            1344, 1376, 32768, 32768, 32768, 1408, 32768, 32768, 32768, 32768, 32768, 1440, 32768, 32768, 1472, 32768,
            1504, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 1536, 32768, 1568,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 1600, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 1632, 32768, 32768, 32768, 32768, 32768, 32768, 1664, 32768, 32768, 32768, 1696, 1728, 1760, 1792,
            1824, 32768, 1856, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 1888, 1920, 1952, 1984, 2016, 2048,
            2080, 2112, 2144, 2176, 2208, 2240, 2272, 2304, 2336, 2368, 2400, 2432, 2464, 32768, 2496, 2528, 32768,
            32768, 2560, 2592, 2624, 2656, 2688, 2720, 2752, 2784, 2816, 2848, 2880, 2912, 32768, 2944, 32768, 32768,
            32768, 2976, 3008, 32768, 3040, 3072, 32768, 3104, 3136, 3168, 3200, 32768, 32768, 32768, 32768, 32768,
            3232, 32768, 32768, 32768, 3264, 3296, 3328, 32768, 3360, 32768, 3392, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 3424, 3456, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            3488, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768,
            32768, 32768, 32768, 3520, 3552, 3584, 3616, 3648, 3680, 3712, 3744, 3776, 3808, 3840, 3872, 3904, 3936,
            3968, 4000, 4032, 4064, 4096, 4128, 4160, 4192, 4224, 4256, 4288, 4320, 4352, 4384, 4416, 4448, 4480, 4512,
            4544, 4576, 4608, 4640, 4672, 4704, 4736, 4768, 4800, 4832, 4864, 4896, 4928, 4960, 4992, 5024, 5056, 5088,
            5120, 5152, 5184, 5216, 5248, 5280, 5312, 5344, 5376, 5408, 5440, 5472, 5504, 5536, 5568, 5600, 5632, 5664,
            5696, 5728, 5760, 5792, 5824, 5856, 5888, 5920, 5952, 5984, 6016, 6048, 6080, 6112, 6144, 6176, 6208, 6240,
            6272, 6304, 6336, 6368, 6400, 6432, 6464, 6496, 6528, 6560, 6592, 6624, 6656, 6688, 6720, 6752, 6784, 6816,
            6848, 6880, 6912, 6944, 6976, 7008, 7040, 7072, 7104, 7136, 7168, 7200, 7232, 7264, 7296, 7328, 7360, 7392,
            7424, 7456, 7488, 7520, 7552, 7584, 7616, 7648, 7680, 7712, 7744, 7776, 7808, 7840, 7872, 7904, 7936, 7968,
            8000, 8032, 8064, 8096, 8128, 8160, 8192, 8224, 8256, 8288, 8320, 8352, 8384, 8416, 8448, 8480, 8512, 8544,
            8576, 8608, 8640, 8672, 8704, 8736, 8768, 8800, 8832, 8864, 8896, 8928, 8960, 8992, 9024, 9056, 9088, 9120,
            9152, 9184, 9216, 9248, 9280, 9312, 9344, 9376, 9408, 9440, 9472, 9504, 9536, 9568, 9600, 9632, 9664, 9696,
            9728, 9760, 9792, 9824, 9856, 9888, 9920, 9952, 9984, 10016, 10048, 32768, 10080, 10112, 10144, 10176,
            10208, 10240, 10272, 10304, 10336, 10368, 10400, 10432, 10464, 10496, 10528, 10560, 10592, 10624, 10656,
            10688, 10720, 10752, 10784, 10816, 10848, 10880, 10912, 10944, 10976, 11008, 11040, 11072, 11104, 11136,
            11168, 11200, 11232, 11264, 11296, 11328, 11360, 11392, 11424, 11456, 11488, 11520, 11552, 11584, 11616,
            11648, 11680, 11712, 11744, 11776, 11808, 11840, 11872, 11904, 11936, 11968, 12000, 12032, 12064, 12096,
            12128, 12160, 12192, 12224, 12256, 12288, 12320, 12352, 12384, 12416, 12448, 12480, 12512, 12544, 12576,
            12608, 12640, 12672, 12704, 12736, 12768, 12800, 12832, 12864, 12896, 12928, 12960, 12992, 13024, 13056,
            13088, 13120, 13152, 13184, 13216, 13248, 13280, 13312, 13344, 13376, 13408, 13440, 13472, 13504, 13536,
            13568, 13600, 13632, 13664, 13696, 13728, 13760, 13792, 13824, 13856, 13888, 13920, 13952, 13984, 14016,
            14048, 14080, 14112, 14144, 14176, 14208, 14240, 14272, 14304, 14336, 14368, 14400, 14432, 14464, 14496,
            14528, 14560, 14592, 14624, 14656, 14688, 14720, 14752, 14784, 14816, 14848, 14880, 14912, 14944, 14976,
            15008, 15040, 15072, 15104, 15136, 15168, 15200, 15232, 15264, 15296, 15328, 15360, 15392, 15424, 15456,
            15488, 15520, 15552, 15584, 15616, 15648, 15680, 15712, 15744, 15776, 15808, 15840, 15872, 15904, 15936,
            15968, 16000, 16032, 16064, 16096, 16128, 16160, 16192, 16224, 16256, 16288, 16320, 16352, 16384, 16416,
            16448, 16480, 16512, 16544, 16576, 16608, 16640, 16672, 16704, 16736, 16768, 16800, 16832, 16864, 16896,
            16928, 16960, 16992, 17024, 17056, 17088, 17120, 17152, 17184, 17216, 17248, 17280, 17312, 17344, 17376,
            17408, 17440, 17472, 17504, 17536, 17568, 17600, 17632, 17664, 17696, 17728, 17760, 17792, 17824, 17856,
            17888, 17920, 17952, 17984, 18016, 18048, 18080, 18112, 18144, 18176, 18208, 18240, 18272, 18304, 18336,
            18368, 18400, 18432, 18464, 18496, 18528, 18560, 18592, 18624, 18656, 18688, 18720, 18752, 18784, 18816,
            18848, 18880, 18912, 18944, 18976, 19008, 19040, 19072, 19104, 19136, 19168, 19200, 19232, 19264, 19296,
            19328, 19360, 19392, 19424, 19456, 19488, 19520, 19552, 19584, 19616, 19648, 19680, 19712, 19744, 19776,
            19808, 19840, 19872, 19904, 19936, 19968, 20000, 20032, 20064, 20096, 20128, 20160, 20192, 20224, 20256,
            20288, 20320, 20352, 20384, 20416, 20448, 20480, 20512, 20544, 20576, 20608, 20640, 20672, 20704, 20736,
            20768, 20800, 20832, 20864, 20896, 20928, 20960, 20992, 21024, 21056, 21088, 21120, 21152, 21184, 21216,
            21248, 21280, 21312, 21344, 21376, 21408, 21440, 21472, 21504, 21536, 21568, 21600, 21632, 21664, 21696,
            21728, 21760, 21792, 21824, 21856, 21888, 21920, 21952, 21984, 22016, 22048, 22080, 22112, 22144, 22176,
            22208, 22240, 22272, 22304, 22336, 22368, 22400, 22432, 22464, 22496, 22528, 22560, 22592, 22624, 22656,
            22688, 22720, 22752, 22784, 22816, 22848, 22880, 22912, 22944, 22976, 23008, 23040, 23072, 23104, 23136,
            23168, 23200, 23232, 23264, 23296, 23328, 23360, 23392, 23424, 23456, 23488, 23520, 23552, 23584, 23616,
            23648, 23680, 23712, 23744, 23776, 23808, 23840, 23872, 23904, 23936, 23968, 24000, 24032, 24064, 24096,
            24128, 24160, 24192, 24224, 24256, 24288, 24320, 24352, 24384, 24416, 24448, 24480, 24512, 24544, 24576,
            24608, 24640, 24672, 24704, 24736, 24768, 24800, 24832, 24864, 24896, 24928, 24960, 24992, 25024, 25056,
            25088, 25120, 25152, 25184, 25216, 25248, 25280, 25312, 25344, 25376, 25408, 25440, 25472, 25504, 25536,
            25568, 25600, 25632, 25664, 25696, 25728, 25760, 25792, 25824, 25856, 25888, 25920, 25952, 25984, 26016,
            26048, 26080, 26112, 26144, 26176, 26208, 26240, 26272, 26304, 26336, 26368, 26400, 26432, 26464, 26496,
            26528, 26560, 26592, 26624, 26656, 26688, 26720, 26752, 26784, 26816, 26848, 26880, 26912, 26944, 26976,
            27008, 27040, 27072, 27104, 27136, 27168, 27200, 27232, 27264, 27296, 27328, 27360, 27392, 27424, 27456,
            27488, 27520, 27552, 27584, 27616, 27648, 27680, 27712, 27744, 27776, 27808, 27840, 27872, 27904, 27936,
            27968, 28000, 28032, 28064, 28096, 28128, 28160, 28192, 28224, 28256, 28288, 28320, 28352, 28384, 28416,
            28448, 28480, 28512, 28544, 28576, 28608, 28640, 28672, 28704, 28736, 28768, 28800, 28832, 28864, 28896,
            28928, 28960, 28992, 29024, 29056, 29088, 29120, 29152, 29184, 29216, 29248, 29280, 29312, 29344, 29376,
            29408, 29440, 29472, 29504, 29536, 29568, 29600, 29632, 29664, 29696, 29728, 29760, 29792, 29824, 29856,
            29888, 29920, 29952, 29984, 30016, 30048, 30080, 30112, 30144, 30176, 30208, 30240, 30272, 30304, 30336,
            30368, 30400, 30432, 30464, 30496, 30528, 30560, 30592, 30624, 30656, 30688, 30720, 30752, 30784, 30816,
            30848, 30880, 30912, 30944, 30976, 31008, 31040, 32768, 32768, 31072, 31104, 31136, 31168, 31200, 31232,
            31264, 31296, 31328, 31360, 31392, 31424, 31456, 31488, 31520, 31552, 31584, 31616, 31648, 31680, 31712,
            31744, 31776, 31808, 31840, 31872, 31904, 31936, 31968, 32000, 32032, 32064, 32096, 32128, 32160, 32192,
            32768, 32224, 32768, 32768, 32256, 32288, 32320, 32352, 32384, 32416, 32448, 32480, 32768, 32768, 32512,
            32768, 32768, 32544, 32576, 32768, 32608, 32640, 32672, 32768, 32704, 32768, 32768, 32768, 32768, 32768,
            32736 };
	
	/**
	 * Given a value in the range 0 - 32767, return a character from the regular blocks
	 * 
	 * @param v Value to map
	 * @return The corresponding character code point
	 */
	public static char PrimaryMap(int v) {
		// The block index v / 32 picks the start character, and v % 32 picks the position inside
		// that block. For example, v = 40 gives block 1 (0x0500) plus 8, which is 0x0508. v is
		// expected in 0..32767, the range encodeB15 produces.
		return (char) (PrimaryBlockStarts[v/32] + v%32);
	}
	
	/**
	 * Is a test to see if the passed utf16 code point represents one of the mapping alphabet values
	 * 
	 * @param v utf16 character value to check
	 * @return true if the character value falls within one of the primary mapping blocks; the
	 *         gaps between them, marked 32768 in PrimaryReverseBlockStarts, are not in the alphabet
	 */
	public static boolean IsPrimaryMapUTF16Value(char v) {
		// The two range checks run first and short-circuit, so the table is only indexed for
		// characters in 0x04a0..0xa85f. Within that span a character is accepted only if its slot
		// is not the 32768 gap marker. Example: 0x0508 falls in slot (0x0508 - 0x04a0) / 32 = 3,
		// whose entry is 32, so it is accepted. 0x04c0 falls in slot 1, whose entry is 32768, so
		// it is rejected.
		return v >= PRIMARY_MAP_MIN_UTF16 && v <= PRIMARY_MAP_MAX_UTF16 && PrimaryReverseBlockStarts[(v-PRIMARY_MAP_MIN_UTF16)/32] < 32768;
	}
	
	/**
	 * Reverse table lookup for PrimaryMap
	 * 
	 * @param u Valid utf16 character value to look up
	 * @return Integer value of the index into the decoding table
	 */
	public static int PrimaryReverseMap(char u) {
		// The result is the slot base plus the position inside the block. u % 32 equals the offset
		// from the block start only because every block start is a multiple of 32. Example: 0x0508
		// gives slot 3, base 32, plus 0x0508 % 32 = 8, which is 40, undoing PrimaryMap(40).
		// Callers must first pass IsPrimaryMapUTF16Value, because for a gap character the 32768
		// base would give a result of 32768 or more.
		return (PrimaryReverseBlockStarts[(u-PRIMARY_MAP_MIN_UTF16)/32]+u%32);
	}
	
	/**
	 * Returns the number of characters a char array of the given size would encode to.
	 * @param inSize  Number of 16-bit chars the original data consists of
	 * @return (inSize * 16 + 14) / 15;
	 */
	public static int getEncodedSize(int inSize) {
		// Rounds 16 * inSize / 15 up, because encodeB15 emits one extra, zero-padded value when
		// the bits don't divide evenly. One char (16 bits) needs 2 values, and 15 chars (240 bits)
		// need exactly 16.
		return (inSize * 16 + 14) / 15;
	}
	
	/**
	 * Returns the number of 16-bit chars a character array of the given size would decode into.
	 * @param inSize
	 * @return inSize * 15 / 16
	 */
	public static int getDecodedSize(int inSize) {
		// Rounds 15 * inSize / 16 down, since the padding bits of the last value never form a
		// whole char. For example, 2 values give 30 / 16 = 1 char, and 16 values give 15. Because
		// getEncodedSize(n) is below 16n / 15 + 1, this gives back exactly n for any encoded
		// length it produced, so the char count survives a round trip.
		return inSize * 15 / 16;
	}
	
	/**
	 * Encode an array of up to 16-bit values to B15
	 * @param inData char[] to convert
	 * @return int[] of B15 values
	 */
	public static int[] encodeB15(char inData[]) {
		int inDataLen = inData.length;
		// Sized to exactly the number of values the loop and the trailing write emit, so j never
		// runs past the end of outData.
		int outLen = getEncodedSize(inDataLen);
		int[] outData = new int[outLen];
		// j is the next output slot. offset counts the bits held but not yet emitted in the low
		// end of accumulator, and it stays at 14 or below between input chars.
		int j = 0;
		int offset = 0;
		int accumulator = 0;
		
		// Logic explanation:
		// 1) Take in a 16-bit char
		// 2) Left shift it by our current offset and add it to our accumulator
		// 3) Add 16 to our offset because we have to be accounting for the fact there could be stuff left in the accumulator
		// 4) Shunt 15-bit groups from our accumulator into our output (keeping trailing value to build on)
		// 5) Go back to step 1
		for (int i = 0; i < inDataLen; i++) {
			// The held bits sit below offset, so adding the shifted char fills only fresh bits and
			// acts like an OR. Since offset is at most 14 here and a char has 16 bits, the sum
			// fits in 30 bits and never reaches the int sign bit.
			accumulator += (inData[i] << offset);
			// The whole 16-bit char is now held, on top of whatever was left from earlier chars.
			offset += 16;
			
			// Emits while at least 15 bits are held. That is usually one value per char, and two
			// when the held count was 14 (14 + 16 = 30). Trace: from offset 0 the first char
			// leaves 1 bit, and each later char leaves one more. The 15th char emits twice and
			// returns offset to 0, so 15 chars make 16 values.
			while (offset > 14) {
				// The low 15 bits go out first, so values come out least significant first, which
				// is the order decodeB15 rebuilds.
				outData[j++] = accumulator & 0x7FFF;
				// Drops the emitted bits. accumulator stays non-negative, so the signed shift
				// brings in zeros.
				accumulator >>= 15;
				// The held count falls by the 15 bits just emitted; after the loop it is back in
				// 0..14.
				offset -= 15;
			}
		}
		
		// Write off any left over bits
		if (offset > 0) {
			// The leftover 1 to 14 bits go out as a final value whose high bits are zero. With
			// empty input, offset is 0 and the result is an empty array.
			outData[j++] = accumulator & 0x7FFF;
		}
		
		// The length always equals getEncodedSize(inDataLen), and each entry is within 0..32767.
		return outData;
	}
	
	/**
	 * Decode the given int[] of 15-bit values to char[]
	 * @param indata int[] to convert
	 * @return char[] of decoded values
	 */
	public static char[] decodeB15(int indata[]) {
		int inDataLen = indata.length;
		// Floors the bit count, so the trailing padding from the last value, always fewer than 16
		// bits, gets no slot.
		int outLen = getDecodedSize(inDataLen);
		char outData[] = new char[outLen];
		int j = 0;
		int offset = 0;
		// accumulator keeps offset bits not yet written in its low end, and offset stays at 15 or
		// below between values.
		int accumulator = 0;
		
		//Scan through this 15 bits at a time
		//Once we have more than 16 bits in the accumulator we write off the bottom 16 bits
		for (int i = 0; i < inDataLen; i++) {
			// Each input must be within 0..32767, as PrimaryReverseMap returns for accepted
			// characters, so it fills only the 15 fresh bits above the held ones. With offset at
			// most 15, the sum fits in 30 bits.
			accumulator += (indata[i] << offset);
			// The held count now includes the new value's 15 bits.
			offset += 15;
			// At most one char is written per value, because at most 15 + 15 = 30 bits are held,
			// and a 16-bit write leaves at most 14. Trace: the first value leaves offset 15 and
			// writes nothing. The second reaches 30, writes one char and leaves 14. Offset then
			// falls by one for each later value, so 16 values give 15 chars.
			if (offset > 15) {
				// Takes the low 16 bits first, matching the order in which encodeB15 packed them.
				outData[j++] = (char)(accumulator & 0xFFFF); // force to char in the 16-bit range
				// Drops the written bits; the value stays non-negative, so zeros shift in.
				accumulator >>= 16;
				offset -= 16;
			}
		}
		// Bits still held here are the encoder's zero padding and are discarded. An input of 0 or
		// 1 value yields an empty array.
		return outData;
	}
	
	/**
	 * Base-32768 encode a char[]
	 * <p>
	 * Note that this does not do any sort of check on the output.
	 * 
	 * @param decoded char[] to encode
	 * @return char[] containing the encoded output
	 */
	public static char[] encode(char[] decoded) {
		// Encoding is two steps: repack into 15-bit values, then turn each value into one alphabet
		// character. The output therefore has getEncodedSize(decoded.length) chars.
		int[] rawEncoded = encodeB15(decoded);
		char[] mapped = new char[rawEncoded.length];
		
		for (int i = 0; i < rawEncoded.length; i++) {
			// Each value from encodeB15 is masked to 0..32767, which is within PrimaryMap's range,
			// so every output character is one IsPrimaryMapUTF16Value accepts.
			mapped[i] = PrimaryMap(rawEncoded[i]);
		}
		return mapped;
	}
	
	/**
	 * Base-32768 encode a string
	 * <p>
	 * Note that this does not do any sort of check on the output.
	 * 
	 * @param decoded String to encode
	 * @return Encoded representation as a String
	 * 
	 * @deprecated Binaries are not guaranteed to survive transport after conversion to utf16.
	 *             Use {@link #encode(char[])} instead, and {@link #decode(char[])}.
	 */
	@Deprecated
	public static String encode(String decoded) { 
		// Converts through the char[] overload, so the result is identical to encoding the
		// string's UTF-16 chars directly.
		return String.valueOf(encode(decoded.toCharArray()));
	}
	
	/**
	 * Base-32768 decode a char[] 
	 * <p>
	 * Any character outside the range of our mapping causes an exception
	 * 
	 * @param encoded char[] to decode
	 * @return The original data (possibly unpadded)
	 * @throws HvException
	 */
	public static char[] decode(char[] encoded) throws HvException {
		
		// Holds one value per input character; decodeB15 later shrinks the count to
		// getDecodedSize(encoded.length).
		int[] mapped = new int[encoded.length];
		
		for (int i = 0; i < encoded.length; i++) {
			char c = encoded[i];
			// Each character is checked before its table lookup, so PrimaryReverseMap only sees
			// characters whose slot holds a real base, and it returns 0..32767.
			if (IsPrimaryMapUTF16Value(c)) {
				mapped[i] = PrimaryReverseMap(c);
			} else {
				log.error("decode(): Invalid code point found");
				// Decoding stops at the first bad character with nothing returned, and the
				// exception carries HV_ERR_INVALID_CODE_POINT.
				throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,"Invalid code point found");
			}
		}
		
		// Runs only when every character was valid. It repacks the values into 16-bit chars and
		// drops the final value's padding bits.
		return decodeB15(mapped);
	}
	
	/**
	 * Base-32768 decode a string
	 * <p>
	 * Any character outside the range of our mapping causes an exception
	 * 
	 * @param encoded String to decode
	 * @return The original data (possibly unpadded) as a {@link java.lang.String}
	 * @throws HvException
	 * 
	 * @deprecated Binaries are not guaranteed to survive transport after conversion to utf16.
	 *             Use {@link #decode(char[])} instead.
	 */
	@Deprecated
	public static String decode(String encoded) throws HvException {
		// Wraps the char[] decode, so the HvException for an invalid character reaches the caller
		// unchanged.
		return String.valueOf(decode(encoded.toCharArray()));
	}
}
