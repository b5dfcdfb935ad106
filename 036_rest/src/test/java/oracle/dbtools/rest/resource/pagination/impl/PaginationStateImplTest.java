package oracle.dbtools.rest.resource.pagination.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

class PaginationStateImplTest {

	private static HttpServletRequest request(String query) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRequestURL":
						return new StringBuffer("http://h/api/hr/emp/");
					case "getQueryString":
						return query;
					default:
						return null;
					}
				});
	}

	private static PaginationContext offset(long itemOffset) {
		return new PaginationContext() {
			public long itemOffset() {
				return itemOffset;
			}

			public long limit() {
				return -1;
			}

			public Builder modify() {
				return null;
			}

			public long pageOffset() {
				return -1;
			}
		};
	}

	@Test
	void pageShowsLimitItemsFromOffsetAndLinksItsNeighbours() {
		PaginationStateImpl state = new PaginationStateImpl(request("q=x&offset=2"), offset(2), 100,
				new PaginationMetadataImpl(2, PaginationStrategy.ITEM_OFFSET));
		assertEquals(2, state.offset());
		assertEquals(3, state.limit());
		assertTrue(state.showItem(2));
		assertTrue(state.showItem(3));
		assertFalse(state.finished());
		// the extra row fetched only tells that a next page exists
		assertFalse(state.showItem(4));
		assertTrue(state.finished());
		assertEquals("http://h/api/hr/emp/?q=x&offset=4", state.next());
		assertEquals("http://h/api/hr/emp/?q=x", state.previous());
		assertEquals("http://h/api/hr/emp/?q=x", state.first());
	}

	@Test
	void lastPageAndUnpaginatedCollectionsHaveNoNextLink() {
		PaginationStateImpl last = new PaginationStateImpl(request(null), null, 100,
				new PaginationMetadataImpl(25, PaginationStrategy.ITEM_OFFSET));
		assertTrue(last.showItem(24));
		assertNull(last.next());
		assertNull(last.previous());
		PaginationStateImpl whole = new PaginationStateImpl(request(null), null, 100,
				new PaginationMetadataImpl(0, PaginationStrategy.NOT_PAGINATED));
		assertTrue(whole.showItem(1000));
		assertEquals(0, whole.limit());
		assertNull(whole.first());
	}

	@Test
	void aPageAfterTheFirstBindsItsOwnRowsAndOneMore() {
		PaginationContext page2 = new PaginationContext() {
			public long itemOffset() {
				return -1;
			}

			public long limit() {
				return -1;
			}

			public Builder modify() {
				return null;
			}

			public long pageOffset() {
				return 2;
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getAttribute".equals(method.getName()) ? page2 : null);
		Map<String, Object> binds = new PaginationProvider(10000).paginationParameters(
				new PaginationMetadataImpl(25, PaginationStrategy.PAGE_OFFSET), request);
		assertEquals(51L, binds.get("row_offset"));
		assertEquals(76L, binds.get("row_count"));
	}
}
